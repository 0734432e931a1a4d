/*
 * Runs a two-request flow. The submit button validates the mobile, account and amount and sends
 * the deposit request, whose success answer carries otp_ref. That reference is stored and an OTP
 * dialog is opened, and the OTP the user enters is sent back with it for validation. Both requests
 * use call() for the network check and spinner, and share one callback that tells them apart by
 * flag.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.confirmOtpDialog
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * Cash deposit into a customer's bank account, confirmed by the OTP the bank sends to the
 * account holder's mobile: CASH_DEPOSIT_WITH_OTP, then VALIDATE_CASH_DEPOSIT_OTP, which takes the
 * amount from the retailer's AEPS balance.
 */
class CashDepositOtpActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val CASH_DEPOSIT_WITH_OTP = "CASH_DEPOSIT_WITH_OTP"
    private val VALIDATE_CASH_DEPOSIT_OTP = "VALIDATE_CASH_DEPOSIT_OTP"
    lateinit var userModel: UserModel
    /**
     * Set from the first answer's result.otp_ref and sent along with the OTP. A new deposit
     * request overwrites it.
     */
    var otpRef = ""
    /**
     * Kept so the callback can dismiss the dialog once the OTP is accepted.
     */
    var otpDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_deposit_otp)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val etCdMobile = findViewById<EditText>(R.id.etCdMobile)
            val etCdAccount = findViewById<EditText>(R.id.etCdAccount)
            val etCdAmount = findViewById<EditText>(R.id.etCdAmount)
            // Checks stop at the first failing field, in the order mobile, account, amount.
            if (!AppCommonMethods.checkForMobile(etCdMobile)) {
                etCdMobile.requestFocus()
                etCdMobile.error = "Invalid Mobile"
            } else if (etCdAccount.text.toString().isEmpty()) {
                etCdAccount.requestFocus()
                etCdAccount.error = "Invalid Account Number"
            } else if ((etCdAmount.text.toString().toIntOrNull() ?: 0) <= 0) {
                etCdAmount.requestFocus()
                etCdAmount.error = "Invalid Amount"
            } else if (call()) {
                AppApiCalls(this, CASH_DEPOSIT_WITH_OTP, this).cashDepositWithOtp(
                    userModel.cus_id, etCdMobile.text.toString(), etCdAccount.text.toString(), etCdAmount.text.toString()
                )
            }
        }
    }

    /**
     * With no network it shows a toast, leaves the spinner hidden and returns false. Otherwise it
     * shows the spinner, which the callback hides, and lets the caller send its request.
     */
    private fun call(): Boolean {
        if (!AppCommonMethods(this).isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
            return false
        }
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        return true
    }

    private fun showOtpDialog() {
        otpDialog = confirmOtpDialog({ otp ->
            if (call()) AppApiCalls(this, VALIDATE_CASH_DEPOSIT_OTP, this).validateCashDepositOtp(userModel.cus_id, otpRef, otp)
        }, null) // no resend path: asking again sends a new OTP
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Every answer, success or failure, first hides the spinner and shows its message.
        Log.e(flag, result)
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
        val jsonObject = JSONObject(result)
        toast(jsonObject.getString("message"))
        // On failure nothing else happens. After a failed OTP check the dialog is not dismissed
        // here, and otpRef is kept.
        if (!jsonObject.getString("status").contains("true")) return
        if (flag == CASH_DEPOSIT_WITH_OTP) {
            otpRef = jsonObject.getJSONObject("result").getString("otp_ref")
            showOtpDialog()
        } else if (flag == VALIDATE_CASH_DEPOSIT_OTP) {
            otpDialog?.dismiss()
            // The screen closes only after the OTP is accepted.
            finish()
        }
    }
}
