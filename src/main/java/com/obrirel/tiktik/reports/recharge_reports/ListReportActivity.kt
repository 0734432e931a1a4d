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
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * A list screen filled by the "result" array of its calls' answers (rows of modelClass): the
 * report screens, my users, support, the commission slabs. Each gives its layout (with custToolbar,
 * rvReport and progress_bar), its title, the flags whose answers fill the list, each row's lines
 * (or its own adapter), and makes its calls through apiCalls() from onCreate.
 */
abstract class ListReportActivity<T>(private val modelClass: Class<T>, private val layout: Int = R.layout.activity_list_report) :
    AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel

    /** The adapter holds this list, which each answer refills in place. */
    val reportModelArrayList = ArrayList<T>()

    abstract val reportTitle: String
    abstract val flags: List<String>

    open fun lines(model: T): List<String> = emptyList()

    open fun adapter(): RecyclerView.Adapter<*> = ReportAdapter(reportModelArrayList) { lines(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        val toolBar: Toolbar = findViewById(R.id.custToolbar)
        toolBar.findViewById<TextView>(R.id.Toolbar_title).text = reportTitle
        toolBar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val rvReport = findViewById<RecyclerView>(R.id.rvReport)
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = adapter()
    }

    /** Shows the progress bar and gives the calls to make with this flag; offline, says so and gives null. */
    fun apiCalls(flag: String): AppApiCalls? {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            return AppApiCalls(this, flag, this)
        }
        Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        return null
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag !in flags) return
        Log.e(flag, result)
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
        val resObj = JSONObject(result)
        reportModelArrayList.clear()
        if (resObj.getString("status").contains("true")) {
            val jsonArray = resObj.getJSONArray("result")
            for (i in 0 until jsonArray.length()) {
                reportModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), modelClass))
            }
        } else {
            toast(resObj.getString("message"))
        }
        findViewById<RecyclerView>(R.id.rvReport).adapter!!.notifyDataSetChanged()
    }
}
