package com.obrirel.tiktik.navigation_activities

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
import com.obrirel.tiktik.model.SupportModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/** The drawer's Support: the support contacts (GET_SUPPORT), asked as the dashboards ask them. */
class SupportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val CONTACTUS = "CONTACTUS"
    lateinit var userModel: UserModel
    val supportModelArrayList = ArrayList<SupportModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_report)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = "Support"
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val rvReport = findViewById<RecyclerView>(R.id.rvReport)
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = ReportAdapter(supportModelArrayList) {
            listOf(it.name, "Email: " + it.email, "Call: " + it.mobile, "WhatsApp: " + it.watsappnum)
        }

        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONTACTUS, this).contactUsApi(
                userModel.cus_id,
                AppPrefs.getStringPref("deviceId", this).toString(),
                AppPrefs.getStringPref("deviceName", this).toString(),
                userModel.cus_pin,
                userModel.cus_pass,
                userModel.cus_mobile,
                userModel.cus_type
            )
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == CONTACTUS) {
            Log.e(CONTACTUS, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val resObj = JSONObject(result)
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    supportModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), SupportModel::class.java))
                }
                findViewById<RecyclerView>(R.id.rvReport).adapter!!.notifyDataSetChanged()
            } else {
                toast(resObj.getString("message"))
            }
        }
    }
}
