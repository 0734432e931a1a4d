/*
 * Shows the signed-in user's DMT history for a from/to date range. The user record comes from
 * preferences as JSON, and its cus_id and cus_type go into every request. Both date labels hold
 * dd/MM/yyyy text, start at today, and are converted to yyyy-MM-dd before each call to dmtHistory.
 * dmtHistory sends the request tagged DMTHISTORY_REPORT, and onAPICallCompleteListner turns the
 * reply's message array into DmtHistoryModel rows for the RecyclerView. Startup, swipe, the
 * refresh menu item and the Go button all issue the same request, and only Go checks the range
 * first.
 */
package com.obrirel.tiktik.dmt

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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.json.JSONObject

/**
 * Acts as the API callback, popup-menu listener and swipe-refresh listener, so the same instance
 * is handed to AppApiCalls and SwipeRefreshLayout.
 */
class ViewDmtTransactionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    lateinit var  dmtHistoryAdapter: DmtHistoryAdapter
    /**
     * Backing list for the adapter. It is cleared on each response and swipe, and compareTwoDates
     * replaces it with a new empty list.
     */
    var dmtHistoryModelArrayList = ArrayList<DmtHistoryModel>()
    lateinit var userModel: UserModel
    /**
     * Tag passed to AppApiCalls and compared in the callback, so only replies to this request are
     * parsed.
     */
    private val DMTHISTORY_REPORT = "DMTHISTORY_REPORT"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is painted black. On 21 and 22 the light-status-bar
        // flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.black, theme))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_view_dmt_transaction)

        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener{
            onBackPressed()
        }

        val gson = Gson()
        val response = AppPrefs.getStringPref("userModel", this)
        // The stored "userModel" JSON must already exist, since cus_id and cus_type are read from
        // it for every request.
        userModel = gson.fromJson(response, UserModel::class.java)

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).post {
            if(findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh)  != null){
                findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = true
            }
            dmtHistoryModelArrayList.clear()
            //request api
            dmtHistory(userModel.cus_id, userModel.cus_type,
                AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
                AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()
                ).toString())
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
        }

          findViewById<TextView>(R.id.tvSelectFromDate).setOnClickListener {
         FromdatePicker()
        }
        findViewById<TextView>(R.id.tvSelectToDate).setOnClickListener {
          TodatePicker()
        }

        var date = getCurrentDateTime()
        var dateInString = date.toString("dd/MM/yyyy")
        findViewById<TextView>(R.id.tvSelectFromDate).text = dateInString
        findViewById<TextView>(R.id.tvSelectToDate).text = dateInString

        // Saves the converted dates under fromDate and toDate. Nothing in this class reads them
        // back.
        AppPrefs.putStringPref("fromDate",AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(), this)
        AppPrefs.putStringPref("toDate",AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString(), this)

        dmtHistory(userModel.cus_id, userModel.cus_type,
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString()
        )

        // Go checks that the range is in order before querying. Picking a date alone sends no
        // request.
        findViewById<Button>(R.id.btnGo).setOnClickListener {
            compareTwoDates(findViewById<TextView>(R.id.tvSelectFromDate).text.toString(),
                findViewById<TextView>(R.id.tvSelectToDate).text.toString())
        }
    }

    /**
     * Takes dates already in yyyy-MM-dd form. The progress overlay stays visible until the
     * callback or the offline branch hides it.
     */
    fun dmtHistory(cus_id:String, cus_type:String, fromDate:String, toDate:String){
        // Shown before the network check; the response handler hides it, or the offline branch.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, DMTHISTORY_REPORT, this).dmtHistory(cus_id, cus_type, fromDate, toDate)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
           Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles only the DMTHISTORY_REPORT tag. JSONException from parsing is not caught here.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == DMTHISTORY_REPORT) {

            // Clearing before the status check also empties the list when the reply reports
            // failure.
            dmtHistoryModelArrayList.clear()
            Log.e(DMTHISTORY_REPORT, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Uses substring matching, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // "message" must be an array of objects. getString throws if an item has no
                // dmt_trnx_id.
                val jsonArray = jsonObject.getJSONArray("message")
                for (i in 0 until jsonArray.length()) {
                    val dataJsonObj = jsonArray.getJSONObject(i)
                    Log.e("dmt_trnx_id ", dataJsonObj.getString("dmt_trnx_id"))
                    var dmtHistoryModel:DmtHistoryModel = Gson().fromJson(dataJsonObj.toString(), DmtHistoryModel::class.java)
                    dmtHistoryModelArrayList.add(dmtHistoryModel)
                }
                // Each successful reply builds a new layout manager and adapter over the same
                // list. The notify call that follows repeats what setting the adapter already
                // shows.
                findViewById<RecyclerView>(R.id.rvDmtHistory).apply {
                    layoutManager = LinearLayoutManager(this@ViewDmtTransactionActivity)
                    dmtHistoryAdapter = DmtHistoryAdapter(this.context,dmtHistoryModelArrayList)
                    adapter =  dmtHistoryAdapter
                }
                findViewById<RecyclerView>(R.id.rvDmtHistory).adapter!!.notifyDataSetChanged()
            }else{
                // On a failed status the overlay is hidden and no message is shown.
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Only action_refresh is handled here, by re-querying with the current labels. Any other item
     * goes to onOptionsItemSelected, and a null item throws at item!!.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            R.id.action_refresh -> {
                dmtHistory(userModel.cus_id, userModel.cus_type,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString()
                )

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The list is emptied and the current adapter notified first, so old rows vanish while the
     * request runs. The adapter call is skipped if none is bound yet.
     */
    override fun onRefresh() {
        dmtHistoryModelArrayList.clear()
        findViewById<RecyclerView>(R.id.rvDmtHistory).adapter?.notifyDataSetChanged()
        //request api
        dmtHistory(userModel.cus_id, userModel.cus_type,
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
            AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate
            ).text.toString()).toString())
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
    }

    /**
     * Member extension formatting with the device's default locale, used for the initial label
     * text.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    // current date and time
    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * The picker opens at today, not at the label's current value. The month is 0-based, so it is
     * shifted by one. Day and month are written without zero padding, for example day 5 of month
     * index 2 becomes "5/3/" plus the year. The dd/MM/yyyy parser in compareTwoDates still accepts
     * this.
     */
    fun FromdatePicker(){
        val calendar = Calendar.getInstance()
        val calYear = calendar.get(Calendar.YEAR)
        val calMonth = calendar.get(Calendar.MONTH)
        val calDay = calendar.get(Calendar.DAY_OF_MONTH)
        var datePickerDialog = DatePickerDialog(
            this,
            { view, year, month, dayOfMonth ->
                var dat: String = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                findViewById<TextView>(R.id.tvSelectFromDate).text = dat
            }, calYear, calMonth, calDay
        )
        datePickerDialog.show()
    }

    /**
     * Mirrors FromdatePicker for the to-date label and also sends no request.
     */
    fun TodatePicker(){
        val calendar = Calendar.getInstance()
        val calYear = calendar.get(Calendar.YEAR)
        val calMonth = calendar.get(Calendar.MONTH)
        val calDay = calendar.get(Calendar.DAY_OF_MONTH)
        var datePickerDialog = DatePickerDialog(
            this,
            { view, year, month, dayOfMonth ->
                var dat: String = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                findViewById<TextView>(R.id.tvSelectToDate).text = dat
            }, calYear, calMonth, calDay
        )
        datePickerDialog.show()
    }

    /**
     * Both labels must parse as dd/MM/yyyy. On ParseException the trace is printed and nothing is
     * requested or shown.
     */
    fun compareTwoDates(date:String, dateafter:String) {
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        var date1 = Date()
        var date2 = Date()
        try {
            date1 = sdf.parse(date)
            date2 = sdf.parse(dateafter)
            // A to-date equal to or later than the from-date is accepted. With from on day 10 and
            // to on day 9 of the same month, the snackbar branch runs.
            if (date2.after(date1) || date2 == date1) {

                // A new list object replaces the old one. The adapter bound below points at this
                // empty list until the reply rebuilds it.
                dmtHistoryModelArrayList = arrayListOf()
                // request api
                dmtHistory(userModel.cus_id, userModel.cus_type,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectFromDate).text.toString()).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",findViewById<TextView>(R.id.tvSelectToDate).text.toString()).toString(),)
                findViewById<RecyclerView>(R.id.rvDmtHistory).apply {
                    layoutManager = LinearLayoutManager(this@ViewDmtTransactionActivity)
                    dmtHistoryAdapter = DmtHistoryAdapter(this.context,dmtHistoryModelArrayList)
                    adapter =  dmtHistoryAdapter
                }

            }else{
                // "Invalid date" is shown as a snackbar on rl_main, and no request is made.
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
}
