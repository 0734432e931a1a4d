/*
 * Shows the stored user's details at once, then refreshes them from GET_PROFILE and fills Aadhaar,
 * PAN, date of birth and address from GET_KYC_PERSONAL. Both calls start at the end of onCreate.
 * Two forms change the PIN and the password after local checks; a successful change writes the new
 * value into userModel and the "userModel" pref, then clears all six fields. One listener serves
 * every flag, and the branch it takes depends on flag and status together.
 */
package com.obrirel.tiktik.user_profile

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.KycPersonalModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_profile.*
import org.json.JSONObject

/**
 * The user's profile (GET_PROFILE) and KYC details (GET_KYC_PERSONAL), with change PIN (CHANGE_PIN)
 * and change password (CHANGE_PASWORD). A change also updates the stored user.
 */
class ProfileActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val GET_PROFILE = "GET_PROFILE"
    private val GET_KYC_PERSONAL = "GET_KYC_PERSONAL"
    private val CHANGE_PIN = "CHANGE_PIN"
    private val CHANGE_PASSWORD = "CHANGE_PASSWORD"
    /**
     * Loaded from the pref in onCreate and written back after a successful change, so later reads
     * of the pref see the new PIN or password.
     */
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = "Profile"
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // Filled from the pref first so the screen is not blank while GET_PROFILE is pending;
        // email only appears once the answer arrives.
        tvName.text = userModel.cus_name
        tvMobile.text = "Mobile: " + userModel.cus_mobile
        tvOutlet.text = "Outlet: " + userModel.cus_outlate
        tvUserType.text = "User Type: " + userModel.cus_type

        btnChangePin.setOnClickListener {
            // Only lengths are checked: 4 characters pass and "12" is refused. The confirm PIN
            // must equal the new PIN exactly.
            if (etOldPin.text.length != 4) {
                showError(etOldPin, "Enter 4 digit PIN")
            } else if (etNewPin.text.length != 4) {
                showError(etNewPin, "Enter 4 digit PIN")
            } else if (etConfirmPin.text.toString() != etNewPin.text.toString()) {
                showError(etConfirmPin, "PIN does not match")
            } else {
                apiCalls(CHANGE_PIN)?.changePin(userModel.cus_id, etOldPin.text.toString(), etNewPin.text.toString())
            }
        }
        btnChangePassword.setOnClickListener {
            // The old password only needs to be non-empty; the new one needs at least 6
            // characters, so "abc12" (5) is refused.
            if (etOldPassword.text.isEmpty()) {
                showError(etOldPassword, "Enter Old Password")
            } else if (etNewPassword.text.length < 6) {
                showError(etNewPassword, "Password must be at least 6 characters")
            } else if (etConfirmPassword.text.toString() != etNewPassword.text.toString()) {
                showError(etConfirmPassword, "Password does not match")
            } else {
                apiCalls(CHANGE_PASSWORD)?.changePassword(userModel.cus_id, etOldPassword.text.toString(), etNewPassword.text.toString())
            }
        }

        // The two calls run together and their answers may arrive in either order. Each fills
        // different views, and the first answer hides the shared progress bar.
        apiCalls(GET_PROFILE)?.getProfile(userModel.cus_id)
        apiCalls(GET_KYC_PERSONAL)?.getKycPersonal(userModel.cus_id)
    }

    private fun showError(editText: EditText, error: String) {
        editText.requestFocus()
        editText.error = error
    }

    /**
     * Shows the bar first; offline it toasts and gives null, so the ?. call after it is skipped.
     */
    private fun apiCalls(flag: String): AppApiCalls? {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            return AppApiCalls(this, flag, this)
        }
        Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        return null
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
        val resObj = JSONObject(result)
        val status = resObj.getString("status").contains("true")
        // A failed answer for any flag misses both of the first two branches and reaches the else,
        // which toasts the message and returns.
        if (flag == GET_PROFILE && status) {
            val profile = resObj.getJSONObject("result")
            tvName.text = profile.getString("cus_name")
            tvMobile.text = "Mobile: " + profile.getString("cus_mobile")
            tvEmail.text = "Email: " + profile.getString("cus_email")
            tvOutlet.text = "Outlet: " + profile.getString("cus_outlate")
        } else if (flag == GET_KYC_PERSONAL && status) {
            // Gson maps the result object's fields to KycPersonalModel by name.
            val kyc = Gson().fromJson(resObj.getJSONObject("result").toString(), KycPersonalModel::class.java)
            tvAadhaar.text = "Aadhaar: " + kyc.cus_adharno
            tvPan.text = "PAN: " + kyc.cus_panno
            tvDob.text = "Date of Birth: " + kyc.cus_dob
            // The address is joined from five fields; for example city A, state B, pincode 100001
            // and country C give "…, A, B 100001, C".
            tvAddress.text = "Address: ${kyc.cus_address}, ${kyc.cus_city}, ${kyc.cus_state} ${kyc.cus_pincode}, ${kyc.cus_country}"
        } else {
            toast(resObj.getString("message"))
            if (!status) return
            // Every successful answer other than CHANGE_PIN is taken as a password change. The new
            // value is read from its field, which still holds what was sent unless it was edited
            // while waiting.
            if (flag == CHANGE_PIN) userModel.cus_pin = etNewPin.text.toString() else userModel.cus_pass = etNewPassword.text.toString()
            // The whole model is serialised back under the key it was read from.
            AppPrefs.putStringPref("userModel", Gson().toJson(userModel), this)
            // All six fields are cleared after either change, including the form that was not
            // used.
            for (editText in listOf(etOldPin, etNewPin, etConfirmPin, etOldPassword, etNewPassword, etConfirmPassword)) {
                editText.text.clear()
            }
        }
    }
}
