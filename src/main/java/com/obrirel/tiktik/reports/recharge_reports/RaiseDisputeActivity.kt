/*
 * Shows one recharge's details and sends a dispute about it with the typed description. The
 * recharge arrives as a Serializable extra read once in onCreate, and its txn_id is reused when
 * submitting. raiseDispute shows the progress bar and starts the call. onAPICallCompleteListner
 * hides the bar and reads status and message: on success the screen closes, an expired-token
 * message opens the logout dialog, and anything else is toasted.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.RecentRechargeHistoryModal
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/** Files a dispute about one recharge (extra "rechargeDetails") with the user's description of the issue. */
class RaiseDisputeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * The listener acts only on answers carrying this flag.
     */
    private val RAISE_DISPUTE = "RAISE_DISPUTE"
    /**
     * Read from the JSON pref "userModel" in onCreate; its cus_id names the user in the call.
     */
    lateinit var userModel: UserModel
    /**
     * Set in onCreate before any click is possible, so raiseDispute can read txn_id.
     */
    lateinit var rechargeDetails: RecentRechargeHistoryModal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_raise_dispute)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // If the extra is missing or of another type, this cast throws and onCreate stops.
        rechargeDetails = intent.getSerializableExtra("rechargeDetails") as RecentRechargeHistoryModal
        // Five lines separated by \n, with the amount preceded by the Rupee string resource.
        findViewById<TextView>(R.id.tvRechargeDetails).text = "Txn ID: ${rechargeDetails.txn_id}\n" +
                "Number: ${rechargeDetails.mobileno}\nOperator: ${rechargeDetails.operatorname}\n" +
                "Amount: ${getString(R.string.Rupee)} ${rechargeDetails.amount}\nStatus: ${rechargeDetails.status}"

        findViewById<Button>(R.id.btnSubmitDispute).setOnClickListener {
            val etMessage = findViewById<EditText>(R.id.etDisputeMessage)
            // The check runs on the trimmed text, so a message of only spaces is refused, and the
            // trimmed text is what gets sent.
            if (etMessage.text.toString().trim().isEmpty()) {
                etMessage.requestFocus()
                etMessage.error = "Please describe the issue"
            } else {
                raiseDispute(etMessage.text.toString().trim())
            }
        }
    }

    private fun raiseDispute(message: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The dispute names the user, the recharge's txn_id and the message.
            AppApiCalls(this, RAISE_DISPUTE, this).raiseDispute(userModel.cus_id, rechargeDetails.txn_id, message)
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == RAISE_DISPUTE) {
            Log.e(RAISE_DISPUTE, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val jsonObject = JSONObject(result)
            val message = jsonObject.getString("message")
            // Success is any status that contains "true", not only the exact value.
            if (jsonObject.getString("status").contains("true")) {
                toast(message)
                // The toast is shown first, then the screen closes and returns to the one below
                // it.
                finish()
            } else if (message == getString(R.string.error_expired_token)) {
                AppCommonMethods.logoutOnExpiredDialog(this)
            } else {
                toast(message)
            }
        }
    }
}
