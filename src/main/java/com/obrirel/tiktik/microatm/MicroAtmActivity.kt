/*
 * Builds a micro ATM request from the form and from the merchant login in its extras, then starts
 * the device app for a result and posts that result to the backend. The chosen type and amount are
 * kept in fields because the result arrives later in onActivityResult. The balance is kept until
 * the backend answers, for use in the final dialog. A cancelled or empty result is not posted.
 */
package com.obrirel.tiktik.microatm

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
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
 * A micro ATM transaction: the micro-ATM device's app, logged in with the merchant login the
 * dashboard fetched, reads the customer's card and does the withdrawal or balance enquiry; its
 * answer is then submitted to the backend (MICRO_ATM_TRANSACTION), which records it.
 */
class MicroAtmActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val MICRO_ATM_TRANSACTION = "MICRO_ATM_TRANSACTION"
    /**
     * The request code is matched in onActivityResult, so other results are ignored.
     */
    private val MICRO_ATM_REQUEST = 102
    var cus_id = ""
    var transactionType = ""
    /**
     * Stays 0 for a balance enquiry, and is the amount posted when the device app returns none.
     */
    var amount = "0"
    var balance = ""

    companion object {
        /** The micro-ATM app's transaction request. */
        const val ACTION = "microatm.intent.action.TRANSACTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_micro_atm)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        // The activity must be opened with extras, or the !! throws; a missing cus_id becomes
        // empty.
        val extras = intent.extras!!
        cus_id = extras.getString("cus_id", "")

        // Checking Balance hides the amount field, since an enquiry always sends amount 0.
        findViewById<RadioButton>(R.id.rbMicroBalance).setOnCheckedChangeListener { _, checked ->
            findViewById<EditText>(R.id.etMicroAmount).visibility = if (checked) View.GONE else View.VISIBLE
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val etMicroAmount = findViewById<EditText>(R.id.etMicroAmount)
            // A balance enquiry needs no amount; a withdrawal needs a whole number above zero, or
            // the field gets an error and nothing starts.
            if (findViewById<RadioButton>(R.id.rbMicroBalance).isChecked) {
                transactionType = "balanceenquiry"
                amount = "0"
            } else if ((etMicroAmount.text.toString().toIntOrNull() ?: 0) <= 0) {
                etMicroAmount.requestFocus()
                etMicroAmount.error = "Invalid Amount"
                return@setOnClickListener
            } else {
                transactionType = "cashwithdrawal"
                amount = etMicroAmount.text.toString()
            }
            // The merchant login id and PIN are read from the extras under the aeps_ keys each
            // time the button is pressed.
            val request = Intent(ACTION)
                .putExtra("merchantLoginId", extras.getString("aeps_merchantLoginId"))
                .putExtra("merchantLoginPin", extras.getString("aeps_merchantLoginPin"))
                .putExtra("transactionType", transactionType)
                .putExtra("amount", amount)
            // When no app on the device answers ACTION, startActivityForResult throws
            // ActivityNotFoundException, which becomes a prompt to install one.
            try {
                startActivityForResult(request, MICRO_ATM_REQUEST)
            } catch (e: ActivityNotFoundException) {
                toast("Please install the micro ATM service")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != MICRO_ATM_REQUEST) return
        // Any result other than RESULT_OK with data counts as cancelled, and nothing is posted.
        if (resultCode != RESULT_OK || data == null) {
            toast("Transaction cancelled")
            return
        }
        balance = data.getStringExtra("balance") ?: ""
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // Posts the device's answer: its amount if it gives one, else the requested amount;
            // its status boolean as the text true or false; and empty strings for a missing
            // message, rrn or card number.
            AppApiCalls(this, MICRO_ATM_TRANSACTION, this).microAtmTransaction(
                cus_id, transactionType, data.getStringExtra("amount") ?: amount, data.getBooleanExtra("status", false).toString(),
                data.getStringExtra("message") ?: "", data.getStringExtra("rrn") ?: "", data.getStringExtra("cardNumber") ?: "", balance
            )
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == MICRO_ATM_TRANSACTION) {
            Log.e(MICRO_ATM_TRANSACTION, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            // A status without true shows the message as a toast and no dialog.
            if (!jsonObject.getString("status").contains("true")) {
                toast(jsonObject.getString("message"))
                return
            }
            // On success the dialog shows the message, adding the balance line only when the
            // device returned a balance.
            AlertDialog.Builder(this)
                .setTitle("Micro ATM")
                .setMessage(jsonObject.getString("message") + if (balance.isEmpty()) "" else "\nAccount balance: \u20B9 $balance")
                .setPositiveButton(R.string.btn_okay) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }
}
