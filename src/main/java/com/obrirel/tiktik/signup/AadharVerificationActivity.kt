/*
 * Asks the server to send an OTP for a 12-character Aadhaar number. On success it opens
 * OTPVerifyActivity with the number and the server's client_id. Views come from Kotlin synthetic
 * properties of activity_aadhar_verification, and one listener handles the single GENERATE_OTP
 * answer.
 */
package com.obrirel.tiktik.signup

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.tiktik.R
import com.obrirel.tiktik.authentication.OTPVerifyActivity
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.toast

import kotlinx.android.synthetic.main.activity_aadhar_verification.*

import org.json.JSONObject

/**
 * Aadhaar verification: an OTP goes to the mobile number linked with the Aadhaar number, and
 * OTPVerifyActivity takes it in its Aadhaar mode. What follows there depends on the pref
 * fromPage: "register" (the login's register link) or "login" (a user whose KYC is not complete).
 */
class AadharVerificationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Passed with the call and checked in the listener, so other answers are ignored.
     */
    private val GENERATE_OTP = "GENERATE_OTP"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aadhar_verification)

        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        btnGetOtp.setOnClickListener {
            // Only the length is checked: 12 characters of any kind pass, and 11 digits are
            // refused.
            if (etAadharNumber.text.toString().length != 12) {
                etAadharNumber.requestFocus()
                etAadharNumber.error = "Please enter a valid Aadhaar number"
            } else {
                generateOtp(etAadharNumber.text.toString())
            }
        }
    }

    private fun generateOtp(aadhaar: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, GENERATE_OTP, this).generateOtp(aadhaar)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GENERATE_OTP) {
            // GONE also removes the bar from the layout, unlike INVISIBLE.
            progress_bar.visibility = View.GONE
            Log.e(GENERATE_OTP, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            // The server's message is toasted whether or not the request succeeded.
            toast(message)
            if (status.contains("true")) {
                val intent = Intent(this, OTPVerifyActivity::class.java)
                // Putting the literal "aadhaar" under MOBILE puts OTPVerifyActivity in its Aadhaar
                // mode, instead of passing a phone number.
                intent.putExtra("MOBILE", "aadhaar")
                // The number is read again from the field when the answer arrives, so an edit made
                // while waiting changes what is passed on.
                intent.putExtra("AADHAR", etAadharNumber.text.toString())
                // If a success answer has no result.client_id, this throws JSONException after the
                // toast.
                intent.putExtra("client_id", jsonObject.getJSONObject("result").getString("client_id"))
                startActivity(intent)
            }
        }
    }
}
