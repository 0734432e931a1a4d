/*
 * Shows the signed-in customer's book order history as a list. onCreate reads the saved user JSON,
 * starts the history request and sets a popup menu whose refresh item repeats that request. The
 * API callback, matched by the BOOK_ORDER_HISTORY flag, refills the list that was handed to the
 * adapter and asks the adapter to redraw. The progress overlay is shown when a request starts and
 * hidden when the response for that flag arrives.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.BookOrderHistoryAdapter
import com.obrirel.tiktik.model.BookOrderHistoryModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import java.util.ArrayList

import org.json.JSONObject

class BookOrderReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, PopupMenu.OnMenuItemClickListener {


    /**
     * Passed to AppApiCalls as the request flag and compared in the callback, so both uses must
     * stay equal.
     */
    val BOOK_ORDER_HISTORY = "BOOK_ORDER_HISTORY"

    lateinit var userModel: UserModel

    /**
     * The adapter is given this list, and the callback clears and refills it in place before
     * notifyDataSetChanged.
     */
    var bookOrderHistoryModelArrayList: ArrayList<BookOrderHistoryModel> = ArrayList()

    lateinit var bookorderHistoryAdapter: BookOrderHistoryAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_order_report)

        //backbutton
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // Parses the stored "userModel" JSON; the menu refresh later relies on this field being
        // set.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        bookNotificationOrderHistory(userModel.cus_id)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            val popup = PopupMenu(this, findViewById<ImageView>(R.id.ivMore))
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(this)
            popup.inflate(R.menu.menu_main)
            popup.show()
        }

        //bookorder_History Adapter
        findViewById<RecyclerView>(R.id.rvBookOrderHistory).layoutManager = (LinearLayoutManager(this))
        bookorderHistoryAdapter = BookOrderHistoryAdapter(findViewById<RecyclerView>(R.id.rvBookOrderHistory).context, bookOrderHistoryModelArrayList)
        findViewById<RecyclerView>(R.id.rvBookOrderHistory).adapter = bookorderHistoryAdapter
    }

    /**
     * When no network is available, only a toast is shown and no request is sent.
     */
    private fun bookNotificationOrderHistory(cusId: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val appApiCalls: AppApiCalls = AppApiCalls(this, BOOK_ORDER_HISTORY, this)
            appApiCalls.bookNotificationOrderHistory(cusId)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == BOOK_ORDER_HISTORY) {
            // Clearing first makes a refresh replace the rows instead of appending a second copy.
            bookOrderHistoryModelArrayList.clear()
            Log.e("BOOK_ORDER_HISTORY", result)
            val responseObject: JSONObject = JSONObject(result)
            val status = responseObject.getString("status")
            Log.e("status", status)
            // Any status string containing "true" counts as success; otherwise only the overlay is
            // hidden.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                val rechargeHistoryArray = responseObject.getJSONArray("result")
                // Each element of the "result" array becomes one model via Gson, so an array of 3
                // objects gives 3 rows.
                for (i in 0 until rechargeHistoryArray.length()) {
                    val `object` = rechargeHistoryArray.getJSONObject(i)
                    val bookOrderHistoryModel = Gson().fromJson<BookOrderHistoryModel>(`object`.toString(), BookOrderHistoryModel::class.java)
                    bookOrderHistoryModelArrayList.add(bookOrderHistoryModel)
                }
                findViewById<RecyclerView>(R.id.rvBookOrderHistory).adapter!!.notifyDataSetChanged()

            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE

            }
        }
    }

    /**
     * Refresh repeats the request for the same customer id; other item ids fall through to
     * onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item!!.getItemId()) {
            R.id.action_refresh -> {
                bookNotificationOrderHistory(userModel.cus_id)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
