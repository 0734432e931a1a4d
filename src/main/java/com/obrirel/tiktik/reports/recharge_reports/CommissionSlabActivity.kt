package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.ReportAdapter
import com.obrirel.tiktik.model.CommisionSlabModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/** The recharge commission slabs (COMMISION_REPORT_URL): each operator's commission at every level, the user's own first. */
class CommissionSlabActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val COMMISION_SLAB = "COMMISION_SLAB"
    lateinit var userModel: UserModel
    val commisionSlabModelArrayList = ArrayList<CommisionSlabModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_report)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = "Commission Slab"
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val rvReport = findViewById<RecyclerView>(R.id.rvReport)
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = ReportAdapter(commisionSlabModelArrayList) {
            val own = when (userModel.cus_type) {
                "distributor" -> it.distributor_comm
                "master" -> it.master_comm
                else -> it.retailer_comm
            }
            listOf(
                it.slab + " (" + it.slab_opcode + ")", it.type, "$own %",
                "Retailer: ${it.retailer_comm} %", "Distributor: ${it.distributor_comm} %",
                "Master: ${it.master_comm} %", "TDS: ${it.tds} %"
            )
        }

        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, COMMISION_SLAB, this).commisionSlab(userModel.cus_id)
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == COMMISION_SLAB) {
            Log.e(COMMISION_SLAB, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val resObj = JSONObject(result)
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    commisionSlabModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), CommisionSlabModel::class.java))
                }
                findViewById<RecyclerView>(R.id.rvReport).adapter!!.notifyDataSetChanged()
            } else {
                toast(resObj.getString("message"))
            }
        }
    }
}
