/*
 * Shows AEPS transactions for a date range, which starts as today to today. The two labels hold
 * dd/MM/yyyy text set by date pickers. history converts both to yyyy-MM-dd, refuses an inverted
 * range and asks load for the list, and the callback refills the list the adapter was built on.
 * load is the open hook subclasses override to call a different endpoint. The request is still
 * tagged AEPS_HISTORY, so the same callback handles it. onCreate runs the first query itself, so
 * the list is fetched on opening and again on each Go.
 */
package com.obrirel.tiktik.activities_aeps.aepshistory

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
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The AEPS transactions between two dates (today at first), with AepsHistoryAdapter, whose rows
 * open DetailAepsReportActivity. AepsCommissionActivity shows the same list, of the transactions
 * that earned a commission.
 */
open class AepsHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val AEPS_HISTORY = "AEPS_HISTORY"
    /**
     * Owned here and handed to the adapter once. The callback clears and refills this same list,
     * so the adapter sees the new rows without being replaced.
     */
    private val aepsHistoryModelArrayList = ArrayList<AepsHistoryModel>()
    lateinit var userModel: UserModel
    /**
     * Overridden by subclasses to retitle the toolbar.
     */
    open val screenTitle = "AEPS History"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_history)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = screenTitle
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // A fixed locale keeps the label text independent of the device language.
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().time)
        findViewById<TextView>(R.id.tvSelectFromDate).text = today
        findViewById<TextView>(R.id.tvSelectToDate).text = today
        findViewById<TextView>(R.id.tvSelectFromDate).setOnClickListener { datePicker(R.id.tvSelectFromDate) }
        findViewById<TextView>(R.id.tvSelectToDate).setOnClickListener { datePicker(R.id.tvSelectToDate) }

        val rvAepsHistory = findViewById<RecyclerView>(R.id.rvAepsHistory)
        rvAepsHistory.layoutManager = LinearLayoutManager(this)
        rvAepsHistory.adapter = AepsHistoryAdapter(this, aepsHistoryModelArrayList)

        findViewById<Button>(R.id.btnGo).setOnClickListener { history() }
        history()
    }

    private fun datePicker(labelId: Int) {
        // The picker opens on today's date, not on the date already in the label.
        val c = Calendar.getInstance()
        // Calendar months start at 0, hence the +1. The date is written without zero padding, so
        // day 5 of month 3 gives "5/3/" followed by the year, which history parses again with the
        // dd/MM/yyyy pattern.
        DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            findViewById<TextView>(labelId).text = "$dayOfMonth/${monthOfYear + 1}/$year"
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Asks for the list between the two dates; a to-date before the from-date is refused. */
    private fun history() {
        val fromDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString()
        val toDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString()
        // Both strings are yyyy-MM-dd, with fixed-width fields running from largest to smallest,
        // so text order is date order. Equal dates pass, which gives a one-day range.
        if (toDate < fromDate) {
            AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "Invalid date")
            return
        }
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The AppApiCalls is built with the AEPS_HISTORY flag here, so whichever endpoint load
            // calls, the answer reaches the callback's branch.
            load(AppApiCalls(this, AEPS_HISTORY, this), fromDate, toDate)
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Subclasses override this to ask another endpoint with the same arguments.
     */
    open fun load(calls: AppApiCalls, fromDate: String, toDate: String) {
        calls.aepsHistory(userModel.cus_id, fromDate, toDate, userModel.cus_type)
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_HISTORY) {
            Log.e(AEPS_HISTORY, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val resObj = JSONObject(result)
            // Cleared before the status check, so a failed answer empties the list as well as
            // showing its message.
            aepsHistoryModelArrayList.clear()
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    // Gson maps each element to AepsHistoryModel by field name.
                    aepsHistoryModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), AepsHistoryModel::class.java))
                }
            } else {
                Toast.makeText(this, resObj.getString("message"), Toast.LENGTH_SHORT).show()
            }
            // notifyDataSetChanged redraws all rows from the refilled list.
            findViewById<RecyclerView>(R.id.rvAepsHistory).adapter!!.notifyDataSetChanged()
        }
    }
}
