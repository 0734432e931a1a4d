/*
 * Shows the details of one AEPS transaction, with every value taken as a string from the launching
 * intent's extras. The signed-in user's record is read back from preferences as JSON. Its cus_type
 * decides which of three commission extras is shown as earnings and whether the second section
 * stays visible. A click on the header expands or collapses the first section.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_detail_aeps_report.*

class DetailAepsReportActivity : AppCompatActivity() {
    // Each of these fields is set in onCreate, so reading one before onCreate has run throws.
    lateinit var distributor: String
    lateinit var master: String
    lateinit var retailer: String
    lateinit var status: String
    lateinit var transrefid: String
    lateinit var apiclid: String
    lateinit var aepsid: String
    lateinit var aepsdatetime: String
    lateinit var aepsbankid: String
    lateinit var amount: String
    lateinit var aadharnumber: String
    lateinit var txnip: String
    lateinit var through: String
    lateinit var transactiontype: String
    lateinit var userModel: UserModel
    lateinit var date: String
    lateinit var tds: String
    lateinit var device: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_aeps_report)
        // This must run before the cus_type checks below, which read userModel.
        val userModelJson = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(userModelJson, UserModel::class.java)
        // Earnings are green and the TDS deduction is red, to match the + and - prefixes set
        // further down.
        tvCommissionaeps.setTextColor(resources.getColor(R.color.material_green_700))
        tvTDSAEPS.setTextColor(resources.getColor(R.color.material_red_700))
        // Toggles the details section and swaps the arrow icons
        rl_one.setOnClickListener {
            // If the section is INVISIBLE, neither branch matches, so a click changes nothing.
            if (rl_first.visibility == View.GONE) {

                rl_first.visibility = View.VISIBLE
                ivDownArrow.visibility = View.GONE
                ivUpArrow.visibility = View.VISIBLE
            } else if (rl_first.visibility == View.VISIBLE) {
                rl_first.visibility = View.GONE
                ivDownArrow.visibility = View.VISIBLE
                ivUpArrow.visibility = View.GONE
            }
        }

        // Appending "" turns the nullable result into a String, so a missing key becomes the text
        // "null", while extras!! throws if the intent carries no extras at all.
        amount = intent.extras!!.getString("amount") + ""
        aadharnumber = intent.extras!!.getString("aadharnumber") + ""

        distributor = intent.extras!!.getString("distributor") + ""
        master = intent.extras!!.getString("master") + ""
        retailer = intent.extras!!.getString("retailer") + ""
        aepsbankid = intent.extras!!.getString("aepsbankid") + ""
        aepsdatetime = intent.extras!!.getString("aepsdatetime") + ""
        aepsid = intent.extras!!.getString("aepsid") + ""
        apiclid = intent.extras!!.getString("apiclid") + ""
        transrefid = intent.extras!!.getString("transrefid") + ""
        txnip = intent.extras!!.getString("txnip") + ""
        status = intent.extras!!.getString("status") + ""
        through = intent.extras!!.getString("through") + ""
        transactiontype = intent.extras!!.getString("transactiontype") + ""
        // This reads the same aepsdatetime key as the aepsdatetime field above.
        date = intent.extras!!.getString("aepsdatetime") + ""
        tds = intent.extras!!.getString("tds") + ""

        // Only these three exact lowercase values are handled. For any other cus_type, the
        // commission text keeps its layout default and rl_second stays visible. For example, a
        // distributor sees "+ ₹ " followed by the distributor extra, with the second section
        // hidden.
        if (userModel.cus_type.equals("retailer")) {
            tvCommissionaeps.text = "+ ₹ $retailer"


        } else if (userModel!!.cus_type.equals("distributor")) {
            tvCommissionaeps.text = "+ ₹ $distributor"
            rl_second.visibility = View.GONE
        } else if (userModel!!.cus_type.equals("master")) {
            tvCommissionaeps.text = "+ ₹ $master"
            rl_second.visibility = View.GONE
        }

        tvTransIdaeps.text = transrefid
        tvAmount.text = amount
        tvTransactionType.text = transactiontype
        tvStatus0.text = status
        tvRRNIDaeps.text = transrefid
        tvMedium.text = through
        tvAadhar.text = aadharnumber
        tvCusid.text = apiclid
        tvDateaeps.text = date
        tvDateaeps2.text = date
        // TDS is shown as a deduction, so a tds of "1.5" appears as "- ₹ 1.5".
        tvTDSAEPS.text = "- ₹ ${tds}"
    }

}
