/*
 * Sends a request to move an entered amount to the user's wallet, then shows the outcome. onCreate
 * loads the saved user model, and the send button opens a confirmation dialog whose OK starts the
 * request. The request goes out through AppApiCalls with a flag, and its reply comes back in
 * onAPICallCompleteListner. There the JSON reply is read and a status dialog is shown, whose OK
 * opens payout history and closes this screen. The amount field is read again at each step, so
 * whatever it holds at that moment is what gets sent and shown.
 */
package com.obrirel.tiktik.payout

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONException
import org.json.JSONObject

class PayoutToWalletActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Flag given to AppApiCalls and checked in the callback, so replies carrying any other flag
     * are ignored.
     */
    private val SEND_AEPS_PAYOUT = "SEND_AEPS_PAYOUT"

    /**
     * Parsed with Gson from the JSON string saved under "userModel"; its cus_id identifies the
     * customer in the request.
     */
    lateinit var userModel : UserModel

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_to_wallet)

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<Button>(R.id.btnSendMoneyAeps).setOnClickListener {
            // Only emptiness is checked, so any non-empty text, such as "0", still reaches the
            // confirmation dialog.
            if (findViewById<EditText>(R.id.etAmountPay).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etAmountPay).requestFocus()
                findViewById<EditText>(R.id.etAmountPay).setError("Invalid Amount")
            } else {
                showConfirmDialog("payoutToWallet", "0")
            }
        }
    }

    private fun aepsPayout(cus_id : String, bank_name : String, account_number : String, ifsc_code : String, account_holder_name : String, amount : String, charge : String, type : String, deviceId : String, deviceName : String) {
        // The overlay is shown before the network check so the offline branch can hide it at once;
        // when online it stays until the callback hides it.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val appApiCalls = AppApiCalls(this, SEND_AEPS_PAYOUT, this)
            appApiCalls.aepsPayout(cus_id, bank_name, account_number, ifsc_code, account_holder_name, amount, charge, type, deviceId, deviceName)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item : Any?, flag : String?, result : String) {
        if (flag == SEND_AEPS_PAYOUT) {
            Log.e("SEND_AEPS_PAYOUT", result)
            // A body that is not JSON, or lacks "status" or "message", takes the failure branch
            // with an empty message; the history that OK opens shows how the payout went.
            val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status = jsonObject.optString("status")
            Log.e("status", status)
            // A substring test, so "true" matches and "false" or an empty status does not; both
            // branches show the same dialog and differ only in when the overlay is hidden.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                val message = jsonObject.optString("message")
                // The amount is read from the field again, not taken from the request that was
                // sent.
                showSuccessRechargeDialog(message, findViewById<EditText>(R.id.etAmountPay).text.toString())
            } else {
                val message = jsonObject.optString("message")
                showSuccessRechargeDialog(message, findViewById<EditText>(R.id.etAmountPay).text.toString())
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    private fun showSuccessRechargeDialog(response : String, amount : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("Amount : ₹" + amount + " \nStatus :" + response)
        // With back and outside taps disabled, OK is the only way out, so the user always ends up
        // on the history screen.
        builder.setCancelable(false)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            val i = Intent(this, PayoutHistoryActivity::class.java)
            startActivity(i)
            // Finishing here keeps back navigation from history from returning to this form.
            finish()
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun showConfirmDialog(type : String, charge : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirm")
        var message = "Amount : ₹" + findViewById<EditText>(R.id.etAmountPay).text.toString()
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            aepsPayout(userModel.cus_id, "", "", "", "", findViewById<EditText>(R.id.etAmountPay).text.toString(), "0", type, AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName())
            dialog.cancel()
        })

        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        val alertDialog = builder.create()
        alertDialog.show()
    }

}
