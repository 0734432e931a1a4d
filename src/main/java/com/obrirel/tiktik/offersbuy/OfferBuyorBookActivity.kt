/*
 * Runs the purchase screen for one offered product, from quantity choice through payment. onCreate
 * loads the saved user model, requests the wallet balance, fills the views from the intent extras
 * and wires the quantity and buy buttons. Buy checks the address, name and pincode, then opens a
 * confirmation dialog and a Wallet/UPI chooser. Wallet sends the purchase request here, while UPI
 * hands the order to AddMoneyActivity. Both network replies come back through
 * onAPICallCompleteListner, told apart by flag; walletBalance stays unset until the balance reply
 * succeeds.
 */
package com.obrirel.tiktik.offersbuy

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import kotlinx.android.synthetic.main.activity_offer_buyor_book.*

import org.json.JSONObject

class OfferBuyorBookActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    var offer_id = ""
    var available_quantity = 0
    val BUYPRODUCT = "BUYPRODUCT"
    var product_quantity = 1
    /**
     * Offer total, payable total and Price are updated together by the quantity handlers, so
     * totalPrice and Price always hold the same value; the wallet check and UPI bundle read
     * totalPrice, while the wallet request sends Price.
     */
    var totalOffer:Int = 0
    var totalPrice:Int = 0
    var Price:Int = 0
    var transaction_ref: String = ""
    var transaction_id: String = ""
    var payment_status: String = ""
    /**
     * Holds the balance text from the BALANCE_API reply; it is parsed to a number only when the
     * user pays by wallet.
     */
    lateinit var walletBalance: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_buyor_book)
        ivClosePinDialog.setOnClickListener {
            onBackPressed()
        }

        val json1 = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(json1, UserModel::class.java)
        getBalanceApi(userModel.cus_mobile)

        val extras = intent.extras
        val date = extras!!.getString("Date")
        val product_name = extras.getString("product_name")
        val product_amount = extras.getString("product_amount")
        val product_description = extras.getString("product_description")
        val product_offer_amount = extras.getString("product_offer_amount")
        val product_image = extras.getString("product_image")
        // The extra must be a plain integer string; Integer.parseInt throws NumberFormatException
        // otherwise, and a missing extra becomes the text "null" through toString.
        available_quantity =
            Integer.parseInt(extras.getString("available_quantity").toString())
        offer_id = extras.getString("offer_id").toString()


        findViewById<TextView>(R.id.date).setText(date)
        tv_productName.setText(product_name)
        tv_rs.setText("₹" + Integer.parseInt(product_amount!!).toString())
        // Payable amount is the gross amount minus the offer, e.g. amount "500" with offer "100"
        // shows ₹400.
        tvPayableAmount.setText("₹" + (Integer.parseInt(product_amount) - Integer.parseInt(product_offer_amount!!)).toString())
        tv_rs_offer.setText("₹" + product_offer_amount)
        tv_des.setText(product_description)

        // Per-unit offer and price; the +/- handlers scale them by the quantity
        val offerAmount: Int = Integer.parseInt(product_offer_amount)

        val priceAfterOffer: Int =
            Integer.parseInt(product_amount) - Integer.parseInt(product_offer_amount)
        totalOffer = offerAmount
        totalPrice = priceAfterOffer
        Price = priceAfterOffer

        tv_product_quantity.setText(product_quantity.toString())
        // Reads back the value just written, so the quantity starts at 1.
        product_quantity = tv_product_quantity.getText().toString().toInt()
        iv_remove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Quantity 0 is the floor: a press at 0 does nothing, but a press at 1 still
                // brings it to 0.
                if (product_quantity == 0) {
                } else {


                    product_quantity--
                    totalOffer = offerAmount * product_quantity
                    // With ₹400 payable per unit and ₹100 offer, going from 3 to 2 units gives
                    // Price 800 and totalOffer 200.
                    Price = priceAfterOffer * product_quantity
                    totalPrice = Price
                    tv_product_quantity.setText(product_quantity.toString())
                    tv_rs_offer.setText("₹$totalOffer")
                    tvPayableAmount.setText("₹$Price")
                    // The gross line shows the undiscounted amount times the quantity, e.g. 500 ×
                    // 2 shows ₹1000.
                    tv_rs.setText("₹" + Integer.parseInt(product_amount) * product_quantity)
                }
            }
        })
        iv_add.setOnClickListener {
            product_quantity++

            totalOffer = offerAmount * product_quantity
            Price = priceAfterOffer * product_quantity
            Log.e("Price", Price.toString())
            totalPrice = Price
            Log.e("Total Price", totalPrice.toString())
            tv_product_quantity.setText(product_quantity.toString())
            tv_rs_offer.setText("₹$totalOffer")
            tv_rs.setText("₹" + Integer.parseInt(product_amount) * product_quantity)
            tvPayableAmount.setText("₹$Price")
        }

        Glide.with(this).load(product_image).into(img_offfer)

        tv_buy.setOnClickListener {

            // Fields are checked in order address, name, pincode, so only the first empty one is
            // focused and flagged.
            if (etAddress.text.toString().isEmpty()) {
                etAddress.requestFocus()
                etAddress.setError("Invalid Address")

            } else if (etName.text.toString().isEmpty()) {
                etName.requestFocus()
                etName.setError("Invalid name")
            } else if (etPincode.text.toString().isEmpty()) {
                etPincode.requestFocus()
                etPincode.setError("Invalid Pincode")
            } else {

                showDialogOffer(product_quantity, Price.toString(), totalOffer.toString())

            }

        }
    }


    /**
     * Confirms the order with the quantity, payable total and offer total passed in as display
     * strings.
     */
    private fun showDialogOffer(quantity: Int, totalPrice: String, totalOffer: String) {
        val dialog = Dialog(this@OfferBuyorBookActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only tv_pay or tv_no can close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.order_details_layout)

        // These locals hold the dialog's own views and hide the activity's same-named views inside
        // this method.
        var tv_product_quantity: TextView = dialog.findViewById(R.id.tv_product_quantity)
        var tv_rs: TextView = dialog.findViewById(R.id.tv_rs)
        var tv_offer_amount: TextView = dialog.findViewById(R.id.tv_offer_amount)
        var tv_pay: TextView = dialog.findViewById(R.id.tv_pay)
        var tv_no: TextView = dialog.findViewById(R.id.tv_no)

        tv_product_quantity.setText(quantity.toString())
        tv_rs.setText("₹$totalPrice")
        tv_offer_amount.setText("₹$totalOffer")

        tv_pay.setOnClickListener {
            // The payment chooser is shown before this dialog is dismissed.
            showPaymentOption();
            dialog.dismiss()
        }
        tv_no.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    private fun getBalanceApi(cus_id: String) {
        if (AppCommonMethods(this@OfferBuyorBookActivity).isNetworkAvailable) {
            // The reply arrives in onAPICallCompleteListner with the flag "BALANCE_API", which
            // stores walletBalance.
            AppApiCalls(this@OfferBuyorBookActivity, "BALANCE_API", this).getBalance(
                cus_id, userModel.cus_id
            )
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    private fun showPaymentOption() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select Action")
        val items =
            arrayOf<CharSequence>("Wallet", "UPI")
        // The index follows the order of items: 0 is Wallet, 1 is UPI.
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> getwallet()
                1 -> getUPI()
            }
        }
        builder.show()
    }

    private fun getwallet() {
        // If the balance reply has not arrived yet, the balance test is skipped and only stock is
        // checked. Example: totalPrice 800 with balance "500.50" gives "Insufficient Balance".
        if (::walletBalance.isInitialized && totalPrice > walletBalance.toFloat()) {
            toast("Insufficient Balance")
        } else if (available_quantity < product_quantity) {
            toast("Insufficient Stock")
        } else {

            payment_status = "payment_success"
            // transaction_ref and transaction_id are sent as they are held; nothing in this class
            // assigns them.
            puchaseOffer(
                userModel.cus_id,
                "wallet",
                Price.toString(),
                offer_id,
                transaction_ref,
                transaction_id,
                payment_status,
                product_quantity.toString(),
                etAddress.text.toString(),
                etName.text.toString(),
                etPincode.text.toString()
            )

        }

    }

    private fun puchaseOffer(
        cusId: String?,
        payment_type: String,
        amount: String,
        offerId: String,
        transactionRef: String,
        transactionId: String,
        paymentStatus: String,
        quantity: String,
        address: String,
        name: String,
        pincode: String
    ) {
        // The spinner is shown before the network check and is hidden either in the else branch or
        // when the BUYPRODUCT reply is handled.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@OfferBuyorBookActivity).isNetworkAvailable) {

            AppApiCalls(this@OfferBuyorBookActivity, BUYPRODUCT, this).puchaseOffer(
                cusId,
                payment_type,
                amount,
                offerId,
                transactionRef,
                transactionId,
                paymentStatus,
                quantity,
                address,
                name,
                pincode
            )
            progress_bar.visibility = View.VISIBLE

        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this@OfferBuyorBookActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Passes the order to AddMoneyActivity without the balance or stock checks that getwallet
     * runs; the amount is totalPrice.
     */
    private fun getUPI() {
        val bundle = Bundle()


        bundle.putString("offer_id", offer_id)
        bundle.putString("amount", totalPrice.toString())
        bundle.putString("quantity", product_quantity.toString())
        bundle.putString("buyOfferr", "buyOfferr")
        bundle.putString(
            "address",
            etAddress.text.toString()
        )
        bundle.putString(
            "name",
            etName.text.toString()
        )
        bundle.putString(
            "pincode",
            etPincode.text.toString()
        )
        val intent = Intent(this, AddMoneyActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

    }

    /**
     * Replies are routed by flag through two separate checks. JSONObject and getString throw
     * JSONException when the text is not JSON or a key is missing, so each reply must carry
     * "status" plus "result" or "message".
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(BUYPRODUCT)) {
            progress_bar.visibility = View.GONE
            Log.e(BUYPRODUCT, result)
            var jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("result")
            Log.e("status", status)
            // Any status text containing "true" counts as success.
            if ((status).contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                (this@OfferBuyorBookActivity).toast(message)
                val intent = Intent(this@OfferBuyorBookActivity, OrderSuccessfulActivity::class.java)
                startActivity(intent)
                // Finishing here means Back from the success screen does not return to this form.
                finish()

            } else {

                (this@OfferBuyorBookActivity).toast(message)
                progress_bar.visibility = View.INVISIBLE
            }
        }
        if (flag.equals("BALANCE_API")) {
            progress_bar.visibility = View.GONE
            Log.e("BALANCE_API", result)
            var jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")

            val message = jsonObject.getString("message")

            if ((status).contains("true")) {
                // Kept as text; getwallet converts it with toFloat when comparing against
                // totalPrice.
                walletBalance = jsonObject.getString("walletBalance")
            } else {
                progress_bar.visibility = View.GONE
                (this@OfferBuyorBookActivity).toast(message.trim())
            }
        }

    }
}
