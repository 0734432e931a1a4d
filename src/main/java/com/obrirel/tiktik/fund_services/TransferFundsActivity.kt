/*
 * Transfers wallet money through a chain of requests, each started by the answer to the one before
 * and told apart by its flag. A valid mobile number fetches the receiver, the Transfer button
 * checks for a repeat transfer, a true answer opens the PIN dialog, and a verified PIN sends the
 * transfer. The transfer's answer opens FundTransferSuccessActivity. The receiver's id and name,
 * kept in fields, tie the lookup to the later steps.
 */
package com.obrirel.tiktik.fund_services

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.confirmPinDialog
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_transfer_funds.*
import org.json.JSONObject

/**
 * Sends wallet balance to another user found by mobile number: the receiver is looked up as the
 * number is typed, a same transfer made minutes ago is refused, and the PIN is confirmed before the
 * transfer. The outcome is shown on FundTransferSuccessActivity.
 */
class TransferFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val GET_USER_ID = "GET_USER_ID"
    private val CHECKSAME_FUNDTRANSFER = "CHECKSAME_FUNDTRANSFER"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val FUND_TRANSFER = "FUND_TRANSFER"
    /**
     * Read from the stored userModel preference in onCreate; every request takes the sender's id
     * and mobile from it.
     */
    lateinit var userModel: UserModel
    /**
     * Empty until a lookup succeeds and reset on every edit of the number, so the button cannot go
     * on with a receiver found for an older number.
     */
    var receiverId: String = ""
    var receiverName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_funds)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clears the old receiver first, so a number edited into an invalid one leaves no
                // receiver to transfer to.
                receiverId = ""
                tvReceiverName.text = ""
                if (AppCommonMethods.checkForMobile(etMobileNumber)) call(GET_USER_ID) { it.getUserId(etMobileNumber.text.toString()) }
            }
        })

        btnTransferFunds.setOnClickListener {
            if (!AppCommonMethods.checkForMobile(etMobileNumber)) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Invalid Mobile number"
            } else if (receiverId.isEmpty()) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "No user found with this mobile number"
            } else if ((etAmount.text.toString().toIntOrNull() ?: 0) <= 0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else {
                call(CHECKSAME_FUNDTRANSFER) { it.checkSameFundTransfer(userModel.cus_id, receiverId, etAmount.text.toString()) }
            }
        }
    }

    /**
     * Shows the spinner and hands the request a fresh AppApiCalls bound to the flag; when offline
     * it only shows a toast, so no answer comes and the chain stops.
     */
    private fun call(flag: String, request: (AppApiCalls) -> Unit) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            request(AppApiCalls(this, flag, this))
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    private fun confirmPin() {
        confirmPinDialog { pin -> call(CONFIRMPIN_API) { it.verifyPin(userModel.cus_mobile, pin, userModel.cus_id) } }
    }

    /**
     * Every answer hides the spinner and must be JSON with status and message. A failed lookup
     * shows the server's message where the name would be. Any other failed step except the
     * transfer shows a toast and stops. The transfer's answer opens the result screen whatever its
     * status, with its message as the response.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        progress_bar.visibility = View.GONE
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        val message = jsonObject.getString("message")
        if (flag == GET_USER_ID) {
            if (status.contains("true")) {
                receiverId = jsonObject.getString("cus_id")
                receiverName = jsonObject.getString("cus_name")
                tvReceiverName.text = receiverName
            } else {
                tvReceiverName.text = message
            }
        } else if (!status.contains("true") && flag != FUND_TRANSFER) {
            toast(message)
        } else if (flag == CHECKSAME_FUNDTRANSFER) {
            confirmPin()
        } else if (flag == CONFIRMPIN_API) {
            // The receiver comes from the field set by the lookup, and the amount is read from its
            // view again at this moment.
            call(FUND_TRANSFER) { it.fundTransfer(userModel.cus_id, receiverId, etAmount.text.toString()) }
        } else if (flag == FUND_TRANSFER) {
            val intent = Intent(this, FundTransferSuccessActivity::class.java)
            intent.putExtra("name", receiverName)
            intent.putExtra("mobile", etMobileNumber.text.toString())
            intent.putExtra("amount", etAmount.text.toString())
            intent.putExtra("response", message)
            startActivity(intent)
            finish()
        }
    }
}
