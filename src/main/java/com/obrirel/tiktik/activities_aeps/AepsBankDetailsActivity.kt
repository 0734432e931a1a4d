/*
 * Collects the four settlement-account fields and refuses a submit while any of them is blank. It
 * then sends them, with the merchant details carried in the intent extras, as one onboarding
 * request. userModel is read from the saved preferences in onCreate and must be set before onboard
 * runs, because onboard takes cus_id from it. The answer comes back through
 * onAPICallCompleteListner under the VERIFY_KYC flag. Success moves on to the KYC verification
 * screen and closes this one; a failure leaves the typed fields in place for another try.
 */
package com.obrirel.tiktik.activities_aeps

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
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.user_profile.KycVerificationActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * Last step of AEPS onboarding: the merchant's settlement bank account. It sends the merchant and
 * address details the address screen handed on together with these (VERIFY_KYC) and, once
 * onboarded, goes on to the e-KYC.
 */
class AepsBankDetailsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Tags the onboarding request; the callback ignores any answer whose flag is different.
     */
    private val VERIFY_KYC = "VERIFY_KYC"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_bank_details)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // The fields are checked in this order, so the first blank field gets the focus and its
        // message. A later blank field is only flagged on a later tap.
        val fields = listOf(
            R.id.etBankName to "Invalid Bank", R.id.etAccountHolderName to "Invalid Name",
            R.id.etAccountNumber to "Invalid Account Number", R.id.etIfscCode to "Invalid IFSC"
        )
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            for ((id, error) in fields) {
                val editText = findViewById<EditText>(id)
                // Only blankness after trimming is checked here, so any non-blank text, such as a
                // too-short account number, is passed on to the server.
                if (editText.text.toString().trim().isEmpty()) {
                    editText.requestFocus()
                    editText.error = error
                    return@setOnClickListener
                }
            }
            // The lambda reads each field again and trims it, so the values sent match what was
            // checked.
            onboard { id -> findViewById<EditText>(id).text.toString().trim() }
        }
    }

    private fun onboard(text: (Int) -> String) {
        // Requires the intent to carry extras. An extra that is absent is sent as an empty string,
        // through the default given to getString.
        val extras = intent.extras!!
        val extra = { name: String -> extras.getString(name, "") }
        // The spinner is shown before the network check and hidden again in the else branch, so it
        // stays up only while a request is in flight.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The arguments are positional: cus_id and the thirteen extras come first, then the
            // four bank fields. The IFSC is upper-cased, so "abcd0123456" is sent as
            // "ABCD0123456".
            AppApiCalls(this, VERIFY_KYC, this).aepsOnboarding(
                userModel.cus_id, extra("merchant_name"), extra("merchant_mobile"), extra("merchant_email"),
                extra("company_legal_name"), extra("company_marketing_name"), extra("company_branch"),
                extra("merchant_address"), extra("district"), extra("city"), extra("state"), extra("pincode"),
                extra("latitude"), extra("longitude"), text(R.id.etBankName), text(R.id.etAccountHolderName),
                text(R.id.etAccountNumber), text(R.id.etIfscCode).uppercase()
            )
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == VERIFY_KYC) {
            Log.e(VERIFY_KYC, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            toast(jsonObject.getString("message"))
            // Any status text containing "true" counts as success, and the message has already
            // been shown either way. Finishing keeps back navigation from returning to this form.
            if (jsonObject.getString("status").contains("true")) {
                startActivity(Intent(this, KycVerificationActivity::class.java))
                finish()
            }
        }
    }
}
