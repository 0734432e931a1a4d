package com.obrirel.tiktik.activities_aeps

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrirel.tiktik.R
import com.obrirel.tiktik.utils.AppCommonMethods

/**
 * First step of AEPS onboarding: the merchant and company details, handed on to
 * AepsAddressActivity, which adds the address and hands everything to AepsBankDetailsActivity.
 */
class AepsOnboardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_onboard)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        // extra name to the field and its error, in the order they are checked
        val fields = listOf(
            "merchant_name" to (R.id.etMerchantName to "Invalid Merchant Name"),
            "merchant_mobile" to (R.id.etMerchantMobile to "Invalid Mobile"),
            "merchant_email" to (R.id.etMerchantEmail to "Invalid Email"),
            "company_legal_name" to (R.id.etCompanyLegalName to "Invalid Company Legal Name"),
            "company_marketing_name" to (R.id.etCompanyMarketingName to "Invalid Company Marketing Name"),
            "company_branch" to (R.id.etCompanyBranch to "Invalid Company Branch")
        )
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            val args = Bundle()
            for ((name, field) in fields) {
                val editText = findViewById<EditText>(field.first)
                val valid = when (field.first) {
                    R.id.etMerchantMobile -> AppCommonMethods.checkForMobile(editText)
                    R.id.etMerchantEmail -> AppCommonMethods.checkForEmail(editText)
                    else -> editText.text.toString().trim().isNotEmpty()
                }
                if (!valid) {
                    editText.requestFocus()
                    editText.error = field.second
                    return@setOnClickListener
                }
                args.putString(name, editText.text.toString().trim())
            }
            // no location is read here: the address screen passes these on as they are
            args.putString("latitude", "")
            args.putString("longitude", "")
            startActivity(Intent(this, AepsAddressActivity::class.java).putExtras(args))
            finish()
        }
    }
}
