/*
 * Shows today's total collection for the stored customer above a pager that holds a single tab of
 * settlement transactions. onCreate builds the pager first, then reads the UserModel from AppPrefs
 * and asks AppApiCalls for today's QR transactions. The TODAY_COLLECTION tag routes the reply to
 * onAPICallCompleteListner, which writes the amount into tvTodaysCollection.
 */
package com.obrirel.tiktik.fund_services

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
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.recharge_services.mobile_recviewpager.OrderHistoryTabAdapter
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class SettlementActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val TODAY_COLLECTION: String = "TODAY_COLLECTION"
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement)
        setupViewPager()

        val gson = Gson()
        userModel = gson.fromJson(
            AppPrefs.getStringPref(
                "userModel",
                this
            ), UserModel::class.java
        )
        // Built from the device clock in the default time zone, with a zero-padded month and day;
        // a day in March gives a month part of "03".
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
        settlementTotalCollection(userModel.cus_id, date)
    }


    private fun setupViewPager() {
        val manager = supportFragmentManager
        // A single fragment is added, so the tab layout shows a single "TXN" tab.
        val adapter = OrderHistoryTabAdapter(manager)
        adapter.addFragment(
            SettlementTxnsFragment.newInstance(
                "Txn",
            ), "TXN"
        )
        findViewById<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.viewPager)!!.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

    }

    /**
     * The progress bar is made visible before the network check and is hidden only in the response
     * handler.
     */
    private fun settlementTotalCollection(cus_id: String, date: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val isInternetAvailable = AppCommonMethods(this@SettlementActivity).isNetworkAvailable
        if (isInternetAvailable) {
            val api = AppApiCalls(this, TODAY_COLLECTION, this)
            api.getTodaysQrTrnx(cus_id, date)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(TODAY_COLLECTION)) {
            Log.e(TODAY_COLLECTION, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // A substring test, so any status that contains "true" counts as success.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonArray = jsonObject.getJSONArray("result")
                // Only the first element of the result array is read.
                val jsonObject = jsonArray.getJSONObject(0)
                val amount = jsonObject.getString("amt")
                // A JSON null read with getString comes back as the text "null", so this check
                // covers it and shows ₹ 0 instead.
                if (amount.equals("null")) {
                    findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + 0
                } else {
                    findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + amount
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // On failure the label shows the literal text "₹ null".
                findViewById<TextView>(R.id.tvTodaysCollection).text = "₹ " + "null"

            }

        }
    }


}
