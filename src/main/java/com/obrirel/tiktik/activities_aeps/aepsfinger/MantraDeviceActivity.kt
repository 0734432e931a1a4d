/*
 * Reads the transaction details from the intent extras and shows them; the capture button starts
 * the RD service capture. onActivityResult checks the returned PID XML for errCode 0 before
 * sending it, with the stored details, as one AEPS_TRANSACTION request. The callback builds a
 * dialog from the result message plus any balance and mini-statement rows, and closes the screen
 * once the dialog is dismissed. The fields filled in onCreate carry the details between these
 * steps, so the capture is sent with whatever the intent supplied.
 */
package com.obrirel.tiktik.activities_aeps.aepsfinger

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrirel.tiktik.R
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * Asks the Mantra RD service for a fingerprint capture of the customer (the standard RD service
 * capture intent with PID options) and, with the PID data it returns, performs the AEPS
 * transaction the caller collected. The answer has the shape AepsTransactionActivity's handler
 * reads: status, then result.status and result.message; a balance or mini statement comes with it.
 */
class MantraDeviceActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val AEPS_TRANSACTION = "AEPS_TRANSACTION"
    /**
     * Used only to match the capture's result in onActivityResult.
     */
    private val RD_CAPTURE = 101
    var cus_id = ""
    var aadhar_no = ""
    var nationalBankIdenticationNumber = ""
    var mobile_no = ""
    var transactionType = ""
    /**
     * Stays "0" when the intent has no sendAmount.
     */
    var sendAmount = "0"

    /** One finger, fingerprint type, XML PID, PID 2.0, production environment: what AEPS takes. */
    private val pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" " +
            "format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" wadh=\"\"/><CustOpts/></PidOptions>"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mantra_device)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        // The intent must carry extras; each absent string falls back to the default given here.
        val bundle = intent.extras!!
        cus_id = bundle.getString("cus_id", "")
        aadhar_no = bundle.getString("aadhar_no", "")
        nationalBankIdenticationNumber = bundle.getString("nationalBankIdenticationNumber", "")
        mobile_no = bundle.getString("mobile_no", "")
        transactionType = bundle.getString("transactionType", "")
        sendAmount = bundle.getString("sendAmount", "0")
        // The bank line shows bankName when it is given and the IIN otherwise.
        findViewById<TextView>(R.id.tvTxnDetails).text = "${transactionType.uppercase()}\nAadhaar: $aadhar_no\n" +
                "Bank: ${bundle.getString("bankName", nationalBankIdenticationNumber)}\nAmount: \u20B9 $sendAmount\n" +
                "Place the customer's finger on the device"

        findViewById<Button>(R.id.btnCapture).setOnClickListener { capture() }
    }

    private fun capture() {
        val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
        // Targeting the package sends the capture only to that RD service. If the service is not
        // installed, startActivityForResult throws ActivityNotFoundException and a toast asks for
        // the install.
        intent.setPackage("com.mantra.rdservice")
        intent.putExtra("PID_OPTIONS", pidOptions)
        try {
            startActivityForResult(intent, RD_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            toast("Please install the Mantra RD Service")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are ignored.
        if (requestCode != RD_CAPTURE) return
        val pidData = data?.getStringExtra("PID_DATA")
        // A cancelled capture and a result without PID_DATA are treated the same way.
        if (resultCode != RESULT_OK || pidData == null) {
            toast("Fingerprint capture cancelled")
            return
        }
        // The error code is read from the PID XML with a regular expression. A missing errCode
        // gives null, which also counts as a failure, so only "0" goes on.
        val errCode = Regex("errCode=\"(\\d+)\"").find(pidData)?.groupValues?.get(1)
        if (errCode != "0") {
            // errInfo is pulled out the same way to explain the failure.
            toast("Capture failed: " + Regex("errInfo=\"([^\"]*)\"").find(pidData)?.groupValues?.get(1))
            return
        }
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The PID XML is sent exactly as the device returned it.
            AppApiCalls(this, AEPS_TRANSACTION, this).aepsTransaction(
                cus_id, aadhar_no, nationalBankIdenticationNumber, mobile_no, transactionType, sendAmount, pidData
            )
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_TRANSACTION) {
            Log.e(AEPS_TRANSACTION, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            // An outer status without "true" shows the top-level message and stops. The inner
            // result.status decides only the dialog title.
            if (!jsonObject.getString("status").contains("true")) {
                toast(jsonObject.getString("message"))
                return
            }
            val resultObject = jsonObject.getJSONObject("result")
            var message = resultObject.getString("message")
            // A balance line is appended only when result has that key.
            if (resultObject.has("balance")) message += "\nAccount balance: \u20B9 " + resultObject.getString("balance")
            // optJSONArray gives null when there is no mini statement, so the loop runs zero
            // times. Otherwise each row becomes one line of date, narration, type and amount.
            val statement = resultObject.optJSONArray("ministatement")
            for (i in 0 until (statement?.length() ?: 0)) {
                val line = statement!!.getJSONObject(i)
                message += "\n" + line.getString("date") + "  " + line.getString("narration") + "  " +
                        line.getString("type") + " " + line.getString("amount")
            }
            // Only an inner status of exactly "false" gives the failed title; any other value
            // reads as success.
            AlertDialog.Builder(this)
                .setTitle(if (resultObject.getString("status") == "false") "Transaction Failed" else "Transaction Successful")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_okay) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog cannot be cancelled, so the screen closes only through this
                    // button, after the result has been seen.
                    finish()
                }
                .show()
        }
    }
}
