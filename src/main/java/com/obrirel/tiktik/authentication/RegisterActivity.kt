/*
 * Checks the registration form, then sends it with a locally made six-digit OTP through
 * AppApiCalls. When the status is true, it forwards the mobile number and that OTP to
 * OTPVerifyActivity. When opened without an aadhaar extra it does none of this: it tells the user
 * registration is complete and goes to LoginActivity. The Aadhaar number and address come from the
 * extras and are posted unchanged; no view of the form shows them.
 */
package com.obrirel.tiktik.authentication

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.tiktik.R
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.toast

import java.security.SecureRandom

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONObject

/**
 * Registration; OTPVerifyActivity opens it twice. First with the verified Aadhaar details (result,
 * name, aadhaar, address, mobile): the user completes them, REGISTER_USER registers the user and
 * sends an OTP to the mobile number, and OTPVerifyActivity checks it. Then, that OTP entered, with
 * the mobile only: the registration is complete and the user logs in.
 */
class RegisterActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * The flag is passed to AppApiCalls and matched in the callback, so only this request's answer
     * is handled.
     */
    private val REGISTER_USER = "REGISTER_USER"
    var aadhaar = ""
    var address = ""
    /**
     * Set just before the request and read again in the callback, so the OTP sent to the server
     * and the one handed on to verification are the same value.
     */
    var otp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val extras = intent.extras
        // The aadhaar extra marks the first visit; when it is absent, or there are no extras at
        // all, the activity stops here and sets up none of the form.
        if (extras?.getString("aadhaar") == null) {
            toast("Registration complete. Please login")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        aadhaar = extras.getString("aadhaar").toString()
        address = extras.getString("address").toString()
        etRegName.setText(extras.getString("name"))
        etRegMobile.setText(extras.getString("mobile"))

        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        // Checks run in form order and stop at the first failure, which gets focus and an error
        // message; only when all of them pass is an OTP made and the request sent.
        btnRegister.setOnClickListener {
            if (etRegName.text.toString().isEmpty()) {
                etRegName.requestFocus()
                etRegName.error = "Invalid Name"
            } else if (!AppCommonMethods.checkForMobile(etRegMobile)) {
                etRegMobile.requestFocus()
                etRegMobile.error = getString(R.string.error_mobile_number)
            } else if (!AppCommonMethods.checkForEmail(etRegEmail)) {
                etRegEmail.requestFocus()
                etRegEmail.error = "Invalid Email"
            } else if (etRegShopName.text.toString().isEmpty()) {
                etRegShopName.requestFocus()
                etRegShopName.error = "Invalid Shop Name"
            } else if (etRegPincode.text.toString().length != 6) {
                etRegPincode.requestFocus()
                etRegPincode.error = "Invalid Pincode"
            } else if (etRegPassword.text.toString().isEmpty()) {
                etRegPassword.requestFocus()
                etRegPassword.error = getString(R.string.error_password)
            } else if (etRegPin.text.toString().length != 4) {
                etRegPin.requestFocus()
                etRegPin.error = "Invalid PIN"
            } else {
                // nextInt(999999) gives a number from 0 to 999998 and %06d zero-pads it, so 4217
                // becomes 004217, which always has six digits.
                otp = String.format("%06d", SecureRandom().nextInt(999999))
                registerUser()
            }
        }
    }

    private fun registerUser() {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, REGISTER_USER, this).registerUser(
                etRegName.text.toString(), etRegMobile.text.toString(), etRegEmail.text.toString(), aadhaar, address,
                etRegShopName.text.toString(), etRegPincode.text.toString(), etRegPassword.text.toString(),
                etRegPin.text.toString(), otp
            )
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * The answer must be JSON with status and message strings; any status text that contains true
     * counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == REGISTER_USER) {
            progress_bar.visibility = View.GONE
            Log.e(REGISTER_USER, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            toast(jsonObject.getString("message"))
            // On success the OTP extras are set and this screen finishes, so going back from
            // verification does not return to the form.
            if (status.contains("true")) {
                val bundle = Bundle()
                bundle.putString("MOBILE", "mobile")
                bundle.putString("OTP", otp)
                bundle.putString("Number", etRegMobile.text.toString())
                val intent = Intent(this, OTPVerifyActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        }
    }
}
