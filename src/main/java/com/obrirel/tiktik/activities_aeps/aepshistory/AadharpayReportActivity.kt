/*
 * Shows a customer's Aadhaar pay transaction history for a chosen date range in a RecyclerView.
 * Both date fields start at today in dd/MM/yyyy form, and each request converts them to yyyy-MM-dd
 * and sends them with the stored user's cus_id and cus_type through AppApiCalls under the
 * AEPSHISTORY_REPORT tag. The reply arrives in onAPICallCompleteListner, which clears and refills
 * the list that the adapter wraps and then notifies the RecyclerView. The From and To pickers only
 * change the fields. A request goes out on start, on the Go button once the range passes its
 * check, and on the popup menu's refresh item.
 */
package com.obrirel.tiktik.activities_aeps.aepshistory

import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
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

class AadharpayReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    PopupMenu.OnMenuItemClickListener {
    lateinit var aadharReportAdapter: AadharpayReportAdapter
    /**
     * Shared between the adapter and the API callback; the callback fills whatever list this field
     * holds when it runs, so any new adapter must be built on the same list the field points to.
     */
    var aepsHistoryModelArrayList: ArrayList<AadharpayReportModel> = ArrayList()
    /**
     * Passed to AppApiCalls as the request flag and compared in onAPICallCompleteListner, so only
     * replies carrying this flag touch the list.
     */
    private val AEPSHISTORY_REPORT = "AEPSHISTORY_REPORT"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is painted black; on API 21 and 22 only the
        // light-status-bar flag and bar-background flag are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_aadharpay_report)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // These pickers only write the chosen date into the field; the new range is fetched when
        // Go is pressed.
        findViewById<TextView>(R.id.tvSelectFromDate).setOnClickListener {
            FromdatePicker()
        }
        findViewById<TextView>(R.id.tvSelectToDate).setOnClickListener {
            TodatePicker()

        }

        // Assumes a UserModel was saved as JSON under "userModel" earlier, since cus_id and
        // cus_type from it go into every request.
        userModel =
            Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val date = getCurrentDateTime()
        val dateInString = date.toString("dd/MM/yyyy")
        findViewById<TextView>(R.id.tvSelectFromDate).text = dateInString
        findViewById<TextView>(R.id.tvSelectToDate).text = dateInString
        // First load covers today only, because From and To both hold the same date.
        aadharpayHistory(
            userModel.cus_id,
            AppCommonMethods.convertDateFormat(
                "dd/MM/yyyy",
                "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvSelectFromDate).text.toString()
            ).toString(),
            AppCommonMethods.convertDateFormat(
                "dd/MM/yyyy",
                "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvSelectToDate).text.toString()
            ).toString(),
            userModel.cus_type
        )

        // The popup uses the same menu resource as the options menu, and its clicks go to
        // onMenuItemClick through this activity.
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            val popup = PopupMenu(this, findViewById<ImageView>(R.id.ivMore))
            popup.setOnMenuItemClickListener(this)
            popup.inflate(R.menu.menu_main)
            popup.show()
        }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDisputeHistory).layoutManager = layoutManager

        aadharReportAdapter =
            AadharpayReportAdapter(findViewById<RecyclerView>(R.id.rvDisputeHistory).context, aepsHistoryModelArrayList)
        findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter = aadharReportAdapter
        // The fields are checked in dd/MM/yyyy form before any request is made; see
        // compareTwoDates.
        findViewById<Button>(R.id.btnGo).setOnClickListener {
            compareTwoDates(
                findViewById<TextView>(R.id.tvSelectFromDate).text.toString(),
                findViewById<TextView>(R.id.tvSelectToDate).text.toString()
            )
        }
    }

    /**
     * Shows the progress overlay and starts the history request. When the network is down, it
     * hides the overlay again and shows a toast instead of calling the API.
     */
    private fun aadharpayHistory(
        cus_id: String,
        fromDate: String,
        toDate: String,
        cus_type: String
    ) {
        // Hidden again inside onAPICallCompleteListner, on both the success and failure
        // branches, or at once when offline.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, AEPSHISTORY_REPORT, this).aadhatPayHistory(
                cus_id,
                fromDate,
                toDate,
                cus_type
            )
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Handles only replies tagged AEPSHISTORY_REPORT. The list is cleared first, so a failed or
     * empty reply leaves the screen with no rows rather than the previous results.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPSHISTORY_REPORT) {
            aepsHistoryModelArrayList.clear()
            Log.e("AEPSHISTORY_REPORT", result)
            // A body that is not valid JSON becomes an empty object, which then takes the failure
            // branch below.
            val `object` = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            // A response that is not JSON or has no "status" key counts as a failure.
            val status_code = `object`.optString("status")
            Log.e("status", status_code)

            // The match is a substring test on the status text, so a boolean true or a string
            // holding "true" both count as success.
            if (status_code.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE

                // On success the body must carry a "result" array, and each entry must have an
                // "aeps_id" string; every entry is mapped by Gson onto AadharpayReportModel in
                // server order.
                val resultArray = `object`.getJSONArray("result")
                var objSize = resultArray.length()
                for (i in 0 until objSize) {
                    val resultObj = resultArray.getJSONObject(i)
                    Log.e("aeps_id ", resultObj.getString("aeps_id"))
                    val resultModel =
                        Gson().fromJson<AadharpayReportModel>(
                            resultObj.toString(),
                            AadharpayReportModel::class.java
                        )
                    aepsHistoryModelArrayList.add(resultModel)
                }
                findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter!!.notifyDataSetChanged()
            } else {
                // The failure branch still notifies the adapter so the rows cleared above
                // disappear from view.
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter!!.notifyDataSetChanged()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Refresh reruns the request with whatever dates the two fields show now. Any other item is
     * passed to onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        when (item!!.itemId) {
            R.id.action_refresh -> {
                aadharpayHistory(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectFromDate).text.toString()
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectToDate).text.toString()
                    ).toString(),
                    userModel.cus_type
                )

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens at today, and unlike FromdatePicker it writes the From field and fetches at once,
     * pairing the new start with the current To field.
     */
    fun getDatePicker() {
        // Get Current Date
        val dat = Calendar.getInstance()
        var year = dat.get(Calendar.YEAR)
        var month = dat.get(Calendar.MONTH)
        var day = dat.get(Calendar.DAY_OF_MONTH)


        // monthOfYear is zero-based, hence the +1. Day and month are not zero-padded, so the 5th
        // of March becomes "5/3/" followed by the year.
        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, monthOfYear, dayOfMonth ->
                val date = "" + (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year
                findViewById<TextView>(R.id.tvSelectFromDate).text = date
                aadharpayHistory(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectFromDate).text.toString()
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectToDate).text.toString()
                    ).toString(),
                    userModel.cus_type
                )
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    /**
     * Formats a Date with a SimpleDateFormat pattern; onCreate uses it with "dd/MM/yyyy" to fill
     * both fields with today.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * Sets only the start of the range. It opens at today rather than at the date already shown.
     */
    fun FromdatePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, monthOfYear, dayOfMonth ->
                val date = "" + (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year
                findViewById<TextView>(R.id.tvSelectFromDate).text = date

            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    /**
     * Sets only the end of the range, in the same unpadded day/month/year form as the From picker.
     */
    fun TodatePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, monthOfYear, dayOfMonth ->
                val date = "" + (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year
                findViewById<TextView>(R.id.tvSelectToDate).text = date

            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    /**
     * Parses both field texts as dd/MM/yyyy and fetches only when the end is on or after the
     * start. Text that fails to parse is logged and nothing else happens.
     */
    fun compareTwoDates(date: String, dateafter: String) {

        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val strDate = Date()
        val endDate = Date()
        try {
            val strDate = sdf.parse(date)
            val endDate = sdf.parse(dateafter)
            // Date equality lets a single-day range through. A To date one day before the From
            // date falls to the else branch.
            if (endDate.after(strDate) || endDate == strDate) {
                // A fresh list replaces the old one, and the new adapter below wraps that same
                // list so the callback's refill reaches the screen.
                aepsHistoryModelArrayList = ArrayList()
                aadharpayHistory(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectFromDate).text.toString()
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvSelectToDate).text.toString()
                    ).toString(),
                    userModel.cus_type
                )
                val layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rvDisputeHistory).layoutManager = layoutManager

                aadharReportAdapter =
                    AadharpayReportAdapter(findViewById<RecyclerView>(R.id.rvDisputeHistory).context, aepsHistoryModelArrayList)
                findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter = aadharReportAdapter
            } else {
                // Shown as a snackbar on the root layout; no request is sent and the current rows
                // stay.
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Invalid date")
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }
}
