/*
 * Runs a money transfer to one recipient handed over by the launching intent, as a chain of server
 * requests that all report back through onAPICallCompleteListner. A Transfer tap stores the typed
 * amount. GET_CHARGE then fills dmtCharge, GET_CONV_FEE fills charge and opens the confirmation,
 * OK there opens the PIN dialog, a verified PIN sends MONEY_TRANSFER, and a successful transfer
 * shows a result dialog leading to ViewDmtTransactionActivity. Steps share state only through the
 * fields amount, dmtCharge, charge and dialog, so each step relies on the earlier ones having run.
 * Each request shows the progress_bar overlay, and either the offline path or the matching
 * callback branch hides it.
 */
package com.obrirel.tiktik.dmt

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.BillAvenueRecipientModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import org.json.JSONObject

/**
 * Passes itself as the listener to every AppApiCalls it creates, so all replies come back to this
 * activity.
 */
class BillAvenueDmtFundTransferActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Set from the "recipientModel" intent extra; its id, name and bank details fill the
     * confirmation text and the transfer request.
     */
    lateinit var recipientModel : BillAvenueRecipientModel
    /**
     * Supplies cus_id for every request and cus_mobile for the PIN check.
     */
    lateinit var userModel : UserModel
    /**
     * Text of the GET_CHARGE reply's "result"; the confirmation dialog shows it, but the transfer
     * request does not send it.
     */
    lateinit var dmtCharge : String
    /**
     * custConvFee from the GET_CONV_FEE reply, sent as convFee with the transfer.
     */
    lateinit var  charge : String
    /**
     * The PIN dialog that confirmPin builds, kept as a field so the CONFIRMPIN_API branch can
     * dismiss it; that branch therefore needs confirmPin to have run first.
     */
    lateinit var dialog: Dialog
    // The amount the Transfer tap sent for its charge: the confirmation shows it and the transfer sends it.
    var amount = ""
    /**
     * Tags for the four requests; AppApiCalls hands the tag back as flag, and the callback matches
     * it with equals, which a null flag never matches.
     */
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val GET_CONV_FEE = "GET_CONV_FEE"
    private val MONEY_TRANSFER = "MONEY_TRANSFER"
    private val GET_CHARGE = "GET_CHARGE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_avenue_dmt_fund_transfer)

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        val bundle = intent.extras
        // With no extras the field stays unset, so reading the recipient name below throws; a
        // missing extra instead fails the cast to the non-null type.
        if (bundle != null) {
            recipientModel = bundle.getSerializable("recipientModel") as BillAvenueRecipientModel
        }

        val gson = Gson()
        // Rebuilds the user profile from the JSON stored under the "userModel" preference.
        userModel = gson.fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<TextView>(R.id.tvRecipientName).text = recipientModel.recipientName

        findViewById<Button>(R.id.btnTransferFunds).setOnClickListener {
            // Only an empty field is rejected; "0" or any other text passes and goes to the server
            // as typed. For example, "" shows the error, while "500" sets amount to "500" and
            // calls getCharge(cus_id, "500").
            if (findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString().length == 0) {
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).requestFocus()
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).error = "Invalid amount"

            }else{
                // Stored before the request because later callbacks read amount rather than the
                // field.
                amount = findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString()
                getCharge(userModel.cus_id,findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString())
            }
        }
    }

    /**
     * Lists the recipient's account details, dmtCharge and the amount the charge was asked for. Pressing OK
     * opens the PIN dialog.
     */
    private fun showConfirmPaymentDialog(custConvFee : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Please Verify..")
        builder.setMessage(
            "Do you want to Proceed Fund Transfer for\n" +
                    "Account Number : ${recipientModel.bankAccountNumber}\n" +
                    "Bank Name : ${recipientModel.bankName}\n" +
                    "IFSC : ${recipientModel.bankCode}\n" +
                    "Charge : ₹ $dmtCharge\n" +
                    "Amount : ₹ $amount\n"
        )
        builder.setCancelable(true)
        // OK starts the PIN step. CANCEL only closes the dialog, so another Transfer tap restarts
        // the chain from GET_CHARGE.
        builder.setPositiveButton("OK") { dialog,
                                          which ->

            confirmPin()
            dialog.cancel()
        }
        builder.setNegativeButton(
            "CANCEL"
        ) { dialog, which ->
            dialog.cancel()
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * First request of the chain; its GET_CHARGE reply triggers getConvFee. When the network check
     * fails, the overlay is hidden, a toast is shown, and the chain stops.
     */
    private fun getCharge(cus_id: String , amount: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE

        val app_api_calls = AppCommonMethods(this)
        if (app_api_calls.isNetworkAvailable()) {
            AppApiCalls(
                this, GET_CHARGE,
                this
            ).getCharge(cus_id,amount
            )
        }else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun confirmPin() {
        // setCancelable(false) blocks back and outside taps, so the cancel text and a submitted
        // PIN are the only ways to close the dialog.
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"

            }else{
                confirmPinApi(userModel.cus_mobile, dialog.findViewById<EditText>(R.id.etPin).text.toString())
                // Closed as soon as the request goes out; the CONFIRMPIN_API branch dismisses it
                // again either way.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * PIN check tagged CONFIRMPIN_API; only a passing reply leads to moneyTransfer.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE

        val appApiCalls = AppCommonMethods(this)
        if (appApiCalls.isNetworkAvailable()) {
            AppApiCalls(
                this, CONFIRMPIN_API,
                this
            ).verifyPin(
                mobile,
                pin,
                userModel.cus_id
            )
        }else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Second step, called from the GET_CHARGE branch with the stored amount; a passing reply fills
     * charge and opens the confirmation.
     */
    private fun getConvFee(cus_id: String , txnAmount: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE

        val app_api_calls = AppCommonMethods(this)
        if (app_api_calls.isNetworkAvailable()) {
            AppApiCalls(
                this, GET_CONV_FEE,
                this
            ).getConvFree(cus_id,txnAmount
            )
        }else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Last request of the chain, tagged MONEY_TRANSFER; the arguments go to
     * moneyTransferLessThan5000 in the same order they arrive.
     */
    private fun moneyTransfer(
        recipientId: String,
        senderMobileNumber: String,
        txnAmount: String,
        convFee: String,
        cus_id: String,
        bene_name: String,
        bank_name: String,
        account_no : String,
        ifsc : String
        ) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE

        val app_api_calls = AppCommonMethods(this)
        if (app_api_calls.isNetworkAvailable()) {
            AppApiCalls(
                this, MONEY_TRANSFER,
                this
            ).moneyTransferLessThan5000(
                recipientId,
                senderMobileNumber,
                txnAmount,
                convFee,
                cus_id,
                bene_name,
                bank_name,
                account_no,
                ifsc
            )
        }else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every request from this screen reports here, and the flag given to AppApiCalls picks the
     * branch. The steps run in this order: GET_CHARGE, then GET_CONV_FEE, then the confirm dialog,
     * then CONFIRMPIN_API, then MONEY_TRANSFER. Each step uses the amount the Transfer tap read.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The branches test flag one after another, but a tag matches at most one of them.
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e(CONFIRMPIN_API, result)
            // org.json getString throws if "status" or "message" is missing, so each reply must
            // carry the keys its branch reads.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            // A substring test: "true" passes, and any status without that text goes to the else
            // branch.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // charge must already be set by the GET_CONV_FEE branch, or reading the lateinit
                // field throws. The amount sent is the one the charge lookups and the confirmation
                // used.
                moneyTransfer(recipientModel.recipientId,AppPrefs.getStringPref("dmtMobile",this).toString(),amount,charge,userModel.cus_id,recipientModel.recipientName,recipientModel.bankName,recipientModel.bankAccountNumber,recipientModel.ifsc)
                dialog.dismiss()
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                this.toast(message)
                dialog.dismiss()
            }
        }

        // Second link of the chain; it only runs after GET_CHARGE succeeded and set dmtCharge.
        if (flag.equals(GET_CONV_FEE)) {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e(GET_CONV_FEE, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                // Unlike the GET_CHARGE reply, the fee sits inside a nested "result" object.
                val fee = jsonObject.getJSONObject("result").getString("custConvFee")
                charge = fee
                // The dialog displays dmtCharge and amount; charge is held back for the transfer
                // request.
                showConfirmPaymentDialog(dmtCharge)
            } else {
                this.toast(jsonObject.getString("message"))
            }
        }

        if (flag.equals(MONEY_TRANSFER)) {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e(MONEY_TRANSFER, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            // The full status string is passed on, so the result dialog can choose its icon by
            // exact match.
            if (status.contains("true")) {
                showSuccessOrFailedDialog("Attention!!","$message",status)
            } else {
                this.toast(message)
            }
        }

        // First link of the chain, answering the Transfer tap.
        if (flag.equals(GET_CHARGE)) {
            Log.e(GET_CHARGE, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // Here "result" is read as a single value, and it becomes the displayed charge.
                val message = jsonObject.getString("result")
                dmtCharge = message
                getConvFee(userModel.cus_id,amount)
            } else {
                // A failed charge lookup only hides the overlay, shows no message, and ends the
                // chain.
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Titles the result dialog and chooses its icon from status. Its OK button always opens
     * ViewDmtTransactionActivity, and setCancelable(false) leaves OK as the only way out.
     */
    private fun showSuccessOrFailedDialog(title : String,message : String, status : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("$title")
        // Exact comparison: status "true" shows the checkmark, "false" shows the cross, and any
        // other text such as "True" shows no icon.
        if (status == "true") {
            builder.setIcon(R.drawable.ic_checkmark)
        }else if (status == "false") {
            builder.setIcon(R.drawable.ic_cross)
        }
        builder.setMessage(
            "$message"
        )
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog,
                                          which ->

            startActivity(
                Intent(
                    this,
                    ViewDmtTransactionActivity::class.java
                )
            )

            dialog.dismiss()
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
