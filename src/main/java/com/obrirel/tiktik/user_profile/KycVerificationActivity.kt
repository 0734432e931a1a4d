/*
 * Runs a chain of calls: submit the Aadhaar, keep the otp_ref from the answer, then open an OTP
 * dialog whose confirm and resend actions both send that ref. call() checks the network before
 * every request and shows the progress bar. One listener serves all three flags: it toasts each
 * message and stops on failure. After the OTP is validated the screen closes, first passing all of
 * its extras to CashWithdrawalAcitvity when transactionType is among them.
 */
package com.obrirel.tiktik.user_profile

import android.app.Dialog
import android.content.Intent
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
import com.obrirel.tiktik.activities_aeps.cashwithdraw.CashWithdrawalAcitvity
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.confirmOtpDialog
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * The merchant's AEPS e-KYC after onboarding: the Aadhaar number (EKYC), then the OTP sent to the
 * registered mobile (VALIDATE_EKYC_OTP, RESEND_EKYC_OTP). Started with a transaction's extras
 * (the mini statement tile), it goes on to that transaction once the e-KYC is done.
 */
class KycVerificationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val EKYC = "EKYC"
    private val VALIDATE_EKYC_OTP = "VALIDATE_EKYC_OTP"
    private val RESEND_EKYC_OTP = "RESEND_EKYC_OTP"
    lateinit var userModel: UserModel
    /**
     * Empty until an EKYC success stores otp_ref. Both OTP calls send it, and the dialog only
     * opens after it is set.
     */
    var otpRef = ""
    /**
     * Kept so the dialog can be dismissed once the OTP is validated; a resend leaves it open.
     */
    var otpDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc_verification)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val etKycAadhar = findViewById<EditText>(R.id.etKycAadhar)
            // Exactly twelve digits pass; 11 digits, or 12 characters with a letter, fail.
            if (!etKycAadhar.text.toString().matches(Regex("\\d{12}"))) {
                etKycAadhar.requestFocus()
                etKycAadhar.error = "Invalid Aadhar Number"
            } else if (call(EKYC)) {
                AppApiCalls(this, EKYC, this).ekycSubmit(userModel.cus_id, etKycAadhar.text.toString())
            }
        }
    }

    /** Shows the progress bar when the network is there; tells the user when it is not. */
    private fun call(flag: String): Boolean {
        if (!AppCommonMethods(this).isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
            return false
        }
        // The bar is shown only after the network check passes, so the offline path never leaves
        // it visible.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        return true
    }

    private fun showOtpDialog() {
        // The first action receives the typed OTP and validates it; the second resends with the
        // same otpRef.
        otpDialog = confirmOtpDialog({ otp ->
            if (call(VALIDATE_EKYC_OTP)) AppApiCalls(this, VALIDATE_EKYC_OTP, this).validateEkycOtp(userModel.cus_id, otpRef, otp)
        }, {
            if (call(RESEND_EKYC_OTP)) AppApiCalls(this, RESEND_EKYC_OTP, this).resendEkycOtp(userModel.cus_id, otpRef)
        })
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // There is no flag check: every answer hides the bar and is toasted. Only EKYC and
        // VALIDATE_EKYC_OTP do more, so a successful resend only shows its message.
        Log.e(flag, result)
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
        val jsonObject = JSONObject(result)
        val success = jsonObject.getString("status").contains("true")
        toast(jsonObject.getString("message"))
        if (!success) return
        if (flag == EKYC) {
            // A later EKYC success replaces otpRef and opens another dialog.
            otpRef = jsonObject.getJSONObject("result").getString("otp_ref")
            showOtpDialog()
        } else if (flag == VALIDATE_EKYC_OTP) {
            otpDialog?.dismiss()
            // All the incoming extras are passed on as they are, so the withdrawal screen receives
            // the same transaction details.
            if (intent.extras?.getString("transactionType") != null) {
                startActivity(Intent(this, CashWithdrawalAcitvity::class.java).putExtras(intent.extras!!))
            }
            // The screen closes whether or not a transaction follows.
            finish()
        }
    }
}
