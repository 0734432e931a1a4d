/*
 * Reads the biller and the entered parameters from the intent, shows them, and checks the amount
 * on pay. Billers whose blrSupportBillValidation is MANDATORY or OPTIONAL are sent BILL_VALIDATION
 * first; only a successful validation answer stores request_id and calls billPayRequest. Any other
 * value goes straight to billPayRequest with an empty request_id. One callback handles both flags
 * after a shared status check. data is expected to hold at least one parameter, since its first
 * element is read for the request and the receipt.
 */
package com.obrirel.tiktik.activities_bbps

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_bbps.bbps_biller.DynamicModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * Pays a biller without a bill fetch: BbpsRechargeActivity hands over the entered parameters
 * ("data"), billerId, billerName, category and blrSupportBillValidation. The user types the amount;
 * a biller that supports validation is validated first, then the pay request goes out in paise and
 * its answer opens BillPaymentReceiptActivity as on the fetch path.
 */
class BillPaymentActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val BILL_VALIDATION = "BILL_VALIDATION"
    private val BILL_PAY_REQUEST = "BILL_PAY_REQUEST"
    lateinit var userModel: UserModel
    /**
     * The entered biller parameters. They are sent as JSON with both requests.
     */
    var data = ArrayList<DynamicModel>()
    var billerId = ""
    var billerName = ""
    var blrSupportBillValidation = ""
    /**
     * Empty until a validation succeeds, so a biller without validation is paid with it empty.
     */
    var request_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_payment)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val extras = intent.extras
        // Without extras the fields keep their empty defaults.
        if (extras != null) {
            @Suppress("UNCHECKED_CAST")
            data = extras.getSerializable("data") as ArrayList<DynamicModel>
            // toString on a missing string extra yields the text "null". For
            // blrSupportBillValidation that matches neither mode and leads straight to payment.
            billerId = extras.getString("billerId").toString()
            billerName = extras.getString("billerName").toString()
            blrSupportBillValidation = extras.getString("blrSupportBillValidation").toString()
        }
        findViewById<TextView>(R.id.tvBillerName).text = billerName
        findViewById<TextView>(R.id.tvParams).text =
            data.joinToString("\n") { it.paramName + ": " + it.paramValue }

        findViewById<Button>(R.id.btnPay).setOnClickListener {
            val etAmount = findViewById<EditText>(R.id.etAmount)
            // Only whole numbers are accepted, so a decimal such as "10.50" is refused.
            if (etAmount.text.toString().toIntOrNull() == null) {
                etAmount.error = getString(R.string.error_invalid_amount)
            } else if (blrSupportBillValidation.equals("MANDATORY", ignoreCase = true)
                || blrSupportBillValidation.equals("OPTIONAL", ignoreCase = true)
            ) {
                // Both modes are compared ignoring case.
                billValidation()
            } else {
                billPayRequest()
            }
        }
    }

    private fun billValidation() {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, BILL_VALIDATION, this).billValidation(Gson().toJson(data), billerId, userModel.cus_id)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /** The amount is sent in paise; the first parameter is the consumer number. */
    private fun billPayRequest() {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            // The rupees typed are multiplied by 100, so "150" is sent as "15000". toInt relies on
            // the parse check made when the button was tapped.
            AppApiCalls(this, BILL_PAY_REQUEST, this).billPayRequest(
                Gson().toJson(data), "", "", "", billerId, request_id,
                (findViewById<EditText>(R.id.etAmount).text.toString().toInt() * 100).toString(),
                userModel.cus_id, AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName(),
                "", data[0].paramValue
            )
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
        val mainObject = JSONObject(result)
        // Shared gate: a status without "true" shows the message and stops before either flag is
        // examined.
        if (!mainObject.getString("status").contains("true")) {
            toast(mainObject.getString("message"))
            return
        }
        if (flag == BILL_VALIDATION) {
            // A refusal comes as a plain-text message instead of the responseReason object.
            val message = mainObject.optJSONObject("message")
            // Payment follows only when message is an object whose responseReason is exactly
            // "Successful". The request_id from that answer goes with it.
            if (message == null) {
                toast(mainObject.getString("message"))
            } else if (message.getString("responseReason") == "Successful") {
                request_id = mainObject.getString("request_id")
                billPayRequest()
            } else {
                toast(message.getString("responseReason"))
            }
        }
        // The pay answer is handled here; no single answer matches both flags.
        if (flag == BILL_PAY_REQUEST) {
            val payResult = mainObject.getJSONObject("result")
            val mess = payResult.getString("mess")
            toast(mess)
            // The receipt opens only when mess contains Success or Submit, ignoring case. A
            // message such as "Transaction Submitted" opens it as Pending, and one containing
            // Success is marked Success.
            if (mess.contains("Success", true) || mess.contains("Submit", true)) {
                val bundle = Bundle()
                bundle.putString("status", if (mess.contains("Success", true)) "Success" else "Pending")
                bundle.putString("transaction_id", payResult.getString("txn_id"))
                bundle.putString("billerId", billerId)
                bundle.putString("billerName", billerName)
                // No consumer name is known on this path, so the receipt gets an empty one.
                bundle.putString("consumerName", "")
                bundle.putString("txn_date", payResult.getString("txn_date"))
                // The receipt gets the amount in rupees as typed, not the paise that were sent.
                bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())
                bundle.putString("consumer_number", data[0].paramValue)
                startActivity(Intent(this, BillPaymentReceiptActivity::class.java).putExtras(bundle))
            }
        }
    }
}
