/*
 * Shows a recharge's outcome only from its Intent extras, with no network call. A status
 * containing "true" picks the check mark and success title; any other status picks the cross and
 * failure title. The remaining extras are shown under fixed labels.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrirel.tiktik.R

/** The result of a mobile recharge: extras message, status, mobile, amount, operator and the wallet balance left. */
class RechargeDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_details)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        // Without extras, !! throws and the screen does not open.
        val extras = intent.extras!!
        // A missing status gives null, which toString turns into "null", so it is shown as failed.
        val success = extras.getString("status").toString().contains("true")
        findViewById<ImageView>(R.id.ivStatus).setImageResource(if (success) R.drawable.ic_checkmark else R.drawable.ic_cross)
        findViewById<TextView>(R.id.tvStatus).text = if (success) "Recharge Successful" else "Recharge Failed"
        findViewById<TextView>(R.id.tvMessage).text = extras.getString("message")
        // A missing extra shows as "Mobile: null", because adding null to a String gives the text
        // null; the same holds for the lines below.
        findViewById<TextView>(R.id.tvMobile).text = "Mobile: " + extras.getString("mobile")
        findViewById<TextView>(R.id.tvOperator).text = "Operator: " + extras.getString("operator")
        // Amount and balance are shown as given, after the Rupee string resource and a space.
        findViewById<TextView>(R.id.tvAmount).text = "Amount: " + getString(R.string.Rupee) + " " + extras.getString("amount")
        findViewById<TextView>(R.id.tvBalance).text = "Wallet balance: " + getString(R.string.Rupee) + " " + extras.getString("balance")
    }
}
