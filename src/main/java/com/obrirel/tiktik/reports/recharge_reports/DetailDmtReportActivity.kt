/*
 * Shows one money-transfer report entry on a detail screen, with all the work done once in
 * onCreate. It reads the signed-in user from a JSON preference and wires a tap handler that
 * expands or collapses a detail panel. It then copies sixteen string extras from the launching
 * intent into fields and writes them into text views. The commission line picks one of three
 * extras according to the user's customer type.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs

class DetailDmtReportActivity : AppCompatActivity() {
    /**
     * These lateinit fields hold no value until onCreate assigns them, so reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var amount: String
    lateinit var accountnum: String
    lateinit var distributor: String
    lateinit var master: String
    lateinit var retailer: String
    lateinit var bankname:String
    lateinit var benecode:String
    lateinit var charge:String
    lateinit var date:String
    lateinit var dmttrnxid :String
    lateinit var mobileno:String
    lateinit var status:String
    lateinit var tds:String
    lateinit var transid:String
    lateinit var benename:String
    lateinit var ifsc:String
    lateinit var userModel: UserModel

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_dmt_report)

        // Gson turns the stored JSON back into a UserModel; this must happen before the
        // customer-type check further down reads cus_type.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref(
                "userModel", this
            ), UserModel::class.java
        )

        // Commission is coloured green and charge and TDS red, matching the plus and minus signs
        // written into them later.
        findViewById<TextView>(R.id.tvCommissiondmt).setTextColor(resources.getColor(R.color.material_green_700))
        findViewById<TextView>(R.id.tvCharge1).setTextColor(resources.getColor(R.color.material_red_700))
        findViewById<TextView>(R.id.tvTdsdmt).setTextColor(resources.getColor(R.color.material_red_700))

        // Toggles the expandable detail section and its arrow icons
        findViewById<RelativeLayout>(R.id.rl_one).setOnClickListener {
            // Only GONE and VISIBLE are handled, so a panel that is INVISIBLE stays as it is; the
            // arrows swap so the down arrow shows while the panel is collapsed.
            if (findViewById<RelativeLayout>(R.id.rl_first).visibility == View.GONE) {
                findViewById<RelativeLayout>(R.id.rl_first).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivDownArrow).visibility = View.GONE
                findViewById<ImageView>(R.id.ivUpArrow).visibility = View.VISIBLE
            } else if (findViewById<RelativeLayout>(R.id.rl_first).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.rl_first).visibility = View.GONE
                findViewById<ImageView>(R.id.ivDownArrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivUpArrow).visibility = View.GONE
            }
        }
        // The double-bang throws NullPointerException if the screen is started without any extras.
        val bundle = intent.extras!!
        // Calling toString on a missing key's null result gives the text "null", so an absent
        // extra is shown as "null" instead of failing.
        amount = bundle.getString("amount").toString()
        accountnum = bundle.getString("accountnum").toString()
        distributor = bundle.getString("distributor").toString()
        master = bundle.getString("master").toString()
        retailer = bundle.getString("retailer").toString()
        bankname = bundle.getString("bankname").toString()
        benecode= bundle.getString("benecode").toString()
        charge= bundle.getString("charge").toString()
        date= bundle.getString("date").toString()
        dmttrnxid= bundle.getString("dmttrnxid").toString()
        mobileno= bundle.getString("mobileno").toString()
        status= bundle.getString("status").toString()
        tds= bundle.getString("tds").toString()
        ifsc= bundle.getString("ifsc").toString()
        transid= bundle.getString("transid").toString()
        benename= bundle.getString("benename").toString()

        findViewById<TextView>(R.id.tvTransId).text = "Trans ID: $transid"
        findViewById<TextView>(R.id.tvStatus1).text = status
        // Only the extra matching the user's type is shown; for example, cus_type "distributor"
        // with distributor "4.50" gives "+ ₹ 4.50". Any other type leaves the view's layout text
        // unchanged.
        if (userModel.cus_type == "retailer"){
            findViewById<TextView>(R.id.tvCommissiondmt).text = "+ ₹ $retailer"
        }
        else if (userModel.cus_type == "distributor"){
            findViewById<TextView>(R.id.tvCommissiondmt).text = "+ ₹ $distributor"
        }
        else if (userModel.cus_type == "master"){
            findViewById<TextView>(R.id.tvCommissiondmt).text = "+ ₹ $master"
        }
        findViewById<TextView>(R.id.tvCharge1).text = "- ₹ $charge"
        findViewById<TextView>(R.id.tvTdsdmt).text = "- ₹ $tds"
        // The same date string fills three separate views.
        findViewById<TextView>(R.id.tvDatedmt).text = date
        findViewById<TextView>(R.id.tvDate2).text = date
        findViewById<TextView>(R.id.tvDate3).text = date
        findViewById<TextView>(R.id.tvBank).text = bankname
        findViewById<TextView>(R.id.tvMobileNodmt).text = mobileno
        findViewById<TextView>(R.id.tvBeneName).text = benename
        findViewById<TextView>(R.id.tvRRNIDdmt).text = dmttrnxid
        findViewById<TextView>(R.id.tvIFSC).text = ifsc
        findViewById<TextView>(R.id.tvAccNumber).text = accountnum

    }
}
