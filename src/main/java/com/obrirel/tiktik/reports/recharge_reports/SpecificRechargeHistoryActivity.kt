/*
 * Searches recharges two ways on one screen: by date range through DateReportActivity's report,
 * and by mobile number through the search row shown here. Both flags fill the same list held by
 * ListReportActivity, so whichever answer arrives last replaces what is shown. Opening the screen
 * already asks for today's recharges, because super.onCreate runs the first date check.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.RechargeHistoryModel
import com.obrirel.tiktik.utils.AppCommonMethods

/** The recharges made to one mobile number (RECHARGE_HISTORY_BY_MOBILE) or between two dates (RECHARGE_HISTORY_BY_DATE). */
class SpecificRechargeHistoryActivity : DateReportActivity<RechargeHistoryModel>(RechargeHistoryModel::class.java) {
    private val RECHARGE_HISTORY_BY_MOBILE = "RECHARGE_HISTORY_BY_MOBILE"
    private val RECHARGE_HISTORY_BY_DATE = "RECHARGE_HISTORY_BY_DATE"
    override val reportTitle = "Specific Recharge History"
    /**
     * Both flags are listed so that either answer is accepted into the one list.
     */
    override val flags = listOf(RECHARGE_HISTORY_BY_MOBILE, RECHARGE_HISTORY_BY_DATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate sets the layout and starts today's date search, so the search row can
        // only be found and shown after it.
        super.onCreate(savedInstanceState)
        // Only this subclass makes the search row visible in the shared date report layout.
        findViewById<LinearLayout>(R.id.llSearchMobile).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSearch).setOnClickListener {
            val etSearchMobile = findViewById<EditText>(R.id.etSearchMobile)
            // If the field fails AppCommonMethods.checkForMobile, it gets focus and an error, and
            // no call is made.
            if (!AppCommonMethods.checkForMobile(etSearchMobile)) {
                etSearchMobile.requestFocus()
                etSearchMobile.error = "Please Enter Valid Mobile"
            } else {
                // The number is sent as typed, not trimmed.
                apiCalls(RECHARGE_HISTORY_BY_MOBILE)?.rechargeHistoryByMobile(userModel.cus_id, etSearchMobile.text.toString())
            }
        }
    }

    override fun report(fromDate: String, toDate: String) {
        apiCalls(RECHARGE_HISTORY_BY_DATE)?.rechargeHistoryByDate(userModel.cus_id, fromDate, toDate)
    }

    /**
     * Each row has six lines: operator and number, request date, amount, Txn Id, status and
     * customer name.
     */
    override fun lines(model: RechargeHistoryModel) = listOf(
        model.operatorname + " " + model.mobileno, model.reqdate, "₹ " + model.amount,
        "Txn Id: " + model.txn_id, "Status: " + model.status, "Name: " + model.cus_name
    )
}
