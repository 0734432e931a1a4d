package com.obrirel.tiktik.reports.recharge_reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A report between two dates, as AEPSLedgerActivity is: both dates start at today, each opens a
 * picker, Go asks again when the to-date is not before the from-date, else "Invalid date". Dates
 * are shown as dd/MM/yyyy and sent as yyyy-MM-dd. Each report gives its title, the flags whose
 * answers fill its list (rows of modelClass), its call in report(), and each row's lines.
 */
abstract class DateReportActivity<T>(private val modelClass: Class<T>) : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel

    /** The adapter holds this list, which each answer refills in place. */
    val reportModelArrayList = ArrayList<T>()

    abstract val reportTitle: String
    abstract val flags: List<String>

    /** Asks for the entries between two dates (yyyy-MM-dd). */
    abstract fun report(fromDate: String, toDate: String)

    open fun lines(model: T): List<String> = emptyList()

    open fun adapter(): RecyclerView.Adapter<*> = ReportAdapter(reportModelArrayList) { lines(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_report)
        val toolBar: Toolbar = findViewById(R.id.custToolbar)
        toolBar.findViewById<TextView>(R.id.Toolbar_title).text = reportTitle
        toolBar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val tvSelectFromDate = findViewById<TextView>(R.id.tvSelectFromDate)
        val tvSelectToDate = findViewById<TextView>(R.id.tvSelectToDate)
        val currentDate = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date())
        tvSelectFromDate.text = currentDate
        tvSelectToDate.text = currentDate
        tvSelectFromDate.setOnClickListener { datePicker(tvSelectFromDate) }
        tvSelectToDate.setOnClickListener { datePicker(tvSelectToDate) }

        val rvReport = findViewById<RecyclerView>(R.id.rvReport)
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = adapter()

        findViewById<Button>(R.id.btnGo).setOnClickListener {
            compareTwoDates(tvSelectFromDate.text.toString(), tvSelectToDate.text.toString())
        }
        compareTwoDates(currentDate, currentDate)
    }

    private fun datePicker(field: TextView) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            field.text = "$dayOfMonth/${monthOfYear + 1}/$year"
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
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

    fun compareTwoDates(date: String, dateafter: String) {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        try {
            // Equal dates are allowed, so a single-day range is valid.
            if (!sdf.parse(dateafter)!!.before(sdf.parse(date))) {
                report(
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter).toString()
                )
            } else {
                AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
}
