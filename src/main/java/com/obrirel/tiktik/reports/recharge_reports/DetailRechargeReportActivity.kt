/*
 * Shows the details of one recharge transaction that arrives as intent extras. onCreate loads the
 * saved user model from preferences, copies each extra into a string field, and fills the layout's
 * views from those fields. The user's cus_type decides which commission share is shown. Tapping a
 * header row expands or collapses a section and swaps its arrow icons.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiUrl
import com.obrirel.tiktik.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_detail_recharge_report.*

class DetailRechargeReportActivity : AppCompatActivity() {

    // Each of these fields is set only in onCreate from the extra with the same key. A missing
    // extra becomes the text "null", because toString is called on a nullable String.
    lateinit var amount:String;
    lateinit var cusname:String;
    lateinit var distributor:String
    lateinit var master:String;
    lateinit var retailer:String;
    lateinit var operator:String;
    lateinit var operatorimage:String;
    lateinit var recid:String;
    lateinit var recmedium:String;
    lateinit var tds:String;
    lateinit var txnopbal:String;
    lateinit var txnclbal:String;
    lateinit var statusdesc:String;
    lateinit var txnid:String;
    lateinit var mobileno:String;
    lateinit var reqdate:String;
    lateinit var status:String;
    lateinit var outlet:String;
    lateinit var userModel: UserModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_recharge_report)

        val userModelJson = AppPrefs.getStringPref("userModel", this)
        // This must run before the commission branch below, which reads cus_type.
        userModel =  Gson().fromJson(userModelJson,UserModel::class.java)

        //for color of commission and tds
        tvCommission.setTextColor(resources.getColor(R.color.material_green_700))
        tvTds.setTextColor(resources.getColor(R.color.material_red_700))

        // The listener switches rl_first between GONE and VISIBLE and swaps the two arrows, so
        // only one arrow shows at a time. If rl_first is INVISIBLE, neither branch runs and
        // nothing changes.
        rl_one.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(rl_first.visibility == View.GONE){
                    rl_first.visibility = View.VISIBLE
                    ivDownArrow.visibility = View.GONE
                    ivUpArrow.visibility = View.VISIBLE
                }else if(rl_first.visibility == View.VISIBLE){
                    rl_first.visibility = View.GONE
                    ivDownArrow.visibility = View.VISIBLE
                    ivUpArrow.visibility = View.GONE
                }
            }

        })

        // The !! throws if the activity was started without any extras.
        val extras = intent.extras!!
        amount = extras.getString("amount").toString()
        cusname = extras.getString("cusname").toString()
        distributor = extras.getString("distributor").toString()
        master = extras.getString("master").toString()
        retailer = extras.getString("retailer").toString()
        operator = extras.getString("operator").toString()
        operatorimage = extras.getString("operatorimage").toString()
        recid = extras.getString("recid").toString()
        recmedium = extras.getString("recmedium").toString()
        tds = extras.getString("tds").toString()
        txnopbal = extras.getString("txnopbal").toString()
        txnclbal = extras.getString("txnclbal").toString()
        statusdesc = extras.getString("statusdesc").toString()
        txnid = extras.getString("txnid").toString()
        mobileno = extras.getString("mobileno").toString()
        reqdate = extras.getString("reqdate").toString()
        status = extras.getString("status").toString()
        outlet = extras.getString("outlet").toString()

        // The two status views get the same value, and so do the two date views.
        tvTransId.text = "Trans ID: "+txnid
        tvStatus.text = status
        tvStatus1.text = status
        tvDate.text = reqdate
        tvDate1.text = reqdate

        // Only the share that matches the user's type is shown. For example, cus_type
        // "distributor" shows "+ ₹ " followed by the distributor extra. For any other cus_type,
        // tvCommission keeps its text from the layout.
        if(userModel.cus_type.equals("retailer")){
            tvCommission.text = "+ ₹ "+retailer
        }else if(userModel.cus_type.equals("distributor")){
            tvCommission.text = "+ ₹ "+distributor
        }else if(userModel.cus_type.equals("master")){
            tvCommission.text = "+ ₹ "+master
        }

        tvTds.text = "- ₹ "+tds
        // The image address is IMAGE_URL followed directly by the operatorimage extra.
        Glide.with(this).load(AppApiUrl.IMAGE_URL+operatorimage).into(ivOperatorImagePrepaid)
        tvOperator.text = operator

        tvMobileNo.text = mobileno
        tvRRNID.text = recid
        tvLiveId.text = statusdesc
        tvOpBal.text = txnopbal
        tvClBal.text = txnclbal
        tvStatus1.text = status
        tvCusName.text = cusname
        tvOutletName.text = outlet

    }
}
