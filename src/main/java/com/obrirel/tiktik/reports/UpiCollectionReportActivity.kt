/*
 * Shows the stored user's UPI QR collection total for today and hosts two tabs of settlement
 * fragments. onCreate restores the user from preferences, sends a request for today's date with
 * the user's cus_id, then builds the pager. The server reply comes back through
 * onAPICallCompleteListner, which is routed by the TODAY_COLLECTION flag, hides the progress bar
 * and writes the amount text.
 */
package com.obrirel.tiktik.reports

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.fund_services.SettlementTwoFragment
import com.obrirel.tiktik.fund_services.SettlementTxnsFragment
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.recharge_services.mobile_recviewpager.OrderHistoryTabAdapter
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class UpiCollectionReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    /**
     * Tag passed to AppApiCalls and compared in the callback so that only this request's reply
     * updates the screen.
     */
    private val TODAY_COLLECTION = "TODAY_COLLECTION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upi_collection_report)
        // userModel must be set here, before settlementTotalCollection reads cus_id; it is parsed
        // with Gson from the JSON string saved under "userModel".
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // Year-month-day with hyphens, taken from the device clock in the default time zone.
        val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        settlementTotalCollection(userModel.cus_id, currentDate)
        setupViewPager()
    }

    private fun setupViewPager() {
        val viewPagerAdapter = OrderHistoryTabAdapter(supportFragmentManager)
        val settlementTxnsFragment = SettlementTxnsFragment.newInstance("Txn")
        val settlementSettlementFragment = SettlementTwoFragment.newInstance("Settlements")
        viewPagerAdapter.addFragment(settlementTxnsFragment, "TXN")
        viewPagerAdapter.addFragment(settlementSettlementFragment, "Settlements")

        // A limit of 1 keeps the neighbouring page alive, so with two tabs both fragments stay
        // created.
        findViewById<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.viewPager)!!.adapter = viewPagerAdapter
        // Tab titles come from the names given to addFragment, "TXN" and "Settlements".
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun settlementTotalCollection(cus_id: String, date: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // Without a connection only a toast is shown and no request is sent.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, TODAY_COLLECTION, this).getTodaysQrTrnx(cus_id, date)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Replies with any other flag are ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == TODAY_COLLECTION) {
            Log.e("TODAY_COLLECTION", result)
            var jsonobj = JSONObject(result)
            val sucess = jsonobj.getString("status")
            Log.e("status", sucess)
            // The check uses contains, so any status text holding "true" counts as success.
            if (sucess.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var jsonarray = jsonobj.getJSONArray("result")
                var amt = jsonarray.getJSONObject(0).getString("amt")
                // org.json's getString turns a JSON null into the text "null", so a day with no
                // collections is shown as "₹ 0".
                if (amt=="null") {
                    findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + "0"
                } else {
                    findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + amt
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // A non-success status writes the literal word "null" after the rupee sign.
                findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + "null"
            }
        }
    }
}
