/*
 * Shows the logged-in customer's AEPS ledger for a chosen date range in a list. On creation it
 * fills both date fields with today, sends one ledger request for that day, and binds an adapter
 * to the list field that the response handler fills. Two picker dialogs set the date fields. The
 * Go button validates the range, swaps in a fresh list and adapter, and sends a new request. Each
 * request goes through aepsLedgerHistory, and its response comes back to onAPICallCompleteListner
 * tagged with AEPS_LEDGER_REPORT, where rows are parsed with Gson, appended and the list is
 * refreshed.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class AEPSLedgerActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var aepsLedgerReportAdapter: AEPSLedgerAdapter
    /**
     * Shared by reference with the adapter: the response handler appends to it and the adapter
     * reads it, so it must be the same object the current adapter was built on; compareTwoDates
     * replaces both together.
     */
    private var aepsLedgerReportModelArrayList = arrayListOf<AEPSLedgerModel>()

    /**
     * Parsed from the userModel preference in onCreate; every request takes its credentials and
     * customer fields from here, so it must be set before aepsLedgerHistory or the Go button runs.
     */
    lateinit var userModel: UserModel

    /**
     * Flag sent with each request and checked in the callback, so responses carrying any other
     * flag are ignored here.
     */
    private val AEPS_LEDGER_REPORT = "AEPS_LEDGER_REPORT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 23 and above the status bar is painted black; on 21 and 22 only the
        // light-status-bar and bar-background flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.statusBarColor = this.resources.getColor(R.color.black, this.theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_a_e_p_s_ledger)
        val toolBar: Toolbar = findViewById(R.id.custToolbar)
        val btnBack = toolBar.findViewById<ImageView>(R.id.ivBackBtn)

        btnBack.setOnClickListener { onBackPressed() }


        userModel = Gson().fromJson<UserModel>(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // Both fields start at today in dd/MM/yyyy, so the first request below covers a single
        // day.
        val currentDate: String = getCurrentDateTime().toString("dd/MM/yyyy")
        findViewById<TextView>(R.id.tvSelectFromDate).text = currentDate
        findViewById<TextView>(R.id.tvSelectToDate).text = currentDate

        findViewById<TextView>(R.id.tvSelectFromDate).setOnClickListener {
            datePicker()
        }
        findViewById<TextView>(R.id.tvSelectToDate).setOnClickListener {
            toPicker()
        }
        // Initial load: the displayed dd/MM/yyyy texts are converted to yyyy-MM-dd before being
        // sent with the device and customer fields.
        aepsLedgerHistory(
            userModel.cus_id,
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString(),
            AppPrefs.getStringPref("deviceId", this).toString(),
            AppPrefs.getStringPref("deviceName", this).toString(),
            userModel.cus_pin,
            userModel.cus_pass,
            userModel.cus_mobile,
            userModel.cus_type
        )
        // The adapter wraps the same list object the callback appends to, so its
        // notifyDataSetChanged shows the new rows.
        val rvAEPSLedgerReport = findViewById<RecyclerView>(R.id.rvAEPSLedgerReport)
        rvAEPSLedgerReport.layoutManager = LinearLayoutManager(this)
        aepsLedgerReportAdapter = AEPSLedgerAdapter(rvAEPSLedgerReport.context, aepsLedgerReportModelArrayList)
        rvAEPSLedgerReport.adapter = aepsLedgerReportAdapter

        findViewById<Button>(R.id.btnGo).setOnClickListener {
            compareTwoDates(
                findViewById<TextView>(R.id.tvSelectFromDate).text.toString(),
                findViewById<TextView>(R.id.tvSelectToDate).text.toString()
            )
        }
    }

    /**
     * Opens a picker starting at today and writes the chosen day into the from field; monthOfYear
     * is zero-based, hence the plus one.
     */
    fun datePicker() {

        val c = Calendar.getInstance()
        val year2 = c.get(Calendar.YEAR)
        val month2 = c.get(Calendar.MONTH)
        val day2 = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, monthOfYear, dayOfMonth ->
                val fincalDate = "$dayOfMonth/${monthOfYear + 1}/$year"
                // No zero padding: day 5 of monthOfYear 0 becomes 5/1/ followed by the year, which
                // dd/MM/yyyy parsing in compareTwoDates still accepts.
                findViewById<TextView>(R.id.tvSelectFromDate).text = fincalDate
            }, year2, month2, day2
        )
        datePickerDialog.show()
    }

    /**
     * Same as datePicker but writes into the to field; it also starts at today, not at the
     * currently shown date.
     */
    fun toPicker() {

        val c1 = Calendar.getInstance()
        val year1 = c1.get(Calendar.YEAR)
        val month1 = c1.get(Calendar.MONTH)
        val day1 = c1.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog =  DatePickerDialog(
            this,
            { view, year, monthOfYear, dayOfMonth ->

                val fincalDate = "$dayOfMonth/${monthOfYear + 1}/$year"

                findViewById<TextView>(R.id.tvSelectToDate).text = fincalDate

            }, year1, month1, day1
        )
        datePickerDialog.show()
    }

    /**
     * Shows the progress overlay, then either dispatches the request with the AEPS_LEDGER_REPORT
     * flag, whose result reaches onAPICallCompleteListner, or, when no network is reported, hides
     * the overlay and shows a toast without sending anything.
     */
    private fun aepsLedgerHistory(
        cus_id: String,
        fromDate: String,
        toDate: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {

        findViewById<RelativeLayout>(R.id.progress_bar_aeps_ledger).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, AEPS_LEDGER_REPORT, this).aepsLedgerHistory(
                cus_id,
                fromDate,
                toDate,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        }else{
            findViewById<RelativeLayout>(R.id.progress_bar_aeps_ledger).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_LEDGER_REPORT) {
            Log.e("LEDGER_REPORT", result)

            // A malformed body or a missing "status" gives an empty status, which takes the
            // failure branch below.
            val resObj = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status = resObj.optString("status")
            Log.e("status", status)
            // Any status containing "true" counts as success; the overlay is hidden in both
            // branches.
            if (status.contains("true")) {

                findViewById<RelativeLayout>(R.id.progress_bar_aeps_ledger).visibility = View.INVISIBLE

                // Expects a result array of objects that each carry aeps_txn_id; each is mapped
                // with Gson and appended, so a new range relies on compareTwoDates having swapped
                // in an empty list first.
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    Log.e("txn_id", jsonObject.getString("aeps_txn_id"))
                    val aepsLedgerModel = Gson().fromJson(jsonObject.toString(), AEPSLedgerModel::class.java)
                    aepsLedgerReportModelArrayList.add(aepsLedgerModel)
                }

                // Refreshes whichever adapter is attached to the RecyclerView at this point, which
                // wraps the current list field.
                findViewById<RecyclerView>(R.id.rvAEPSLedgerReport).adapter!!.notifyDataSetChanged()
            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar_aeps_ledger).visibility = View.INVISIBLE
            }
        }
    }

    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * Member extension usable only inside this activity; formats in the device's default locale
     * unless a locale is passed.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    /**
     * Parses both display texts as dd/MM/yyyy and accepts the range when the end is on or after
     * the start; for example, from 10/1 to 9/1 of the same year shows Invalid date and sends
     * nothing. A text that fails to parse only prints the stack trace.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        var strDate = Date()
        var endDate = Date()
        try {
            strDate = sdf.parse(date)
            endDate = sdf.parse(dateafter)
            if (endDate.after(strDate) || endDate == strDate) {

                // A new list rather than clear(): the callback then appends to this list, and the
                // old adapter keeps its rows until the new adapter below replaces it.
                aepsLedgerReportModelArrayList = ArrayList()

                aepsLedgerHistory(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",dateafter).toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pin,
                    userModel.cus_pass,
                    userModel.cus_mobile,
                    userModel.cus_type
                )

                // Rebinds the view to an adapter over the new empty list, so the response shows
                // only the new range.
                val rvAEPSLedgerReport = findViewById<RecyclerView>(R.id.rvAEPSLedgerReport)
                rvAEPSLedgerReport.layoutManager = LinearLayoutManager(this)
                aepsLedgerReportAdapter = AEPSLedgerAdapter(rvAEPSLedgerReport.context, aepsLedgerReportModelArrayList)
                rvAEPSLedgerReport.adapter = aepsLedgerReportAdapter

            } else {
                AppCommonMethods.onSNACK(findViewById(R.id.rl_main),"Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
}
