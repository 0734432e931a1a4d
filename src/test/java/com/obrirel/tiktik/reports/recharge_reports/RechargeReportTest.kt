/*
 * Exercises the recharge report through RechargeKit, which logs in and provides helpers for
 * dialogs, rows, texts and stored records. Each test builds AllRechargeReportsActivity and sets
 * the from date through the real DatePickerDialog in listFrom, then taps Go and waits for rows.
 * Taps on a row record an intent for DetailRechargeReportActivity or RaiseDisputeActivity. The
 * test reads that intent from the report's shadow and builds the activity itself, because
 * Robolectric only records started activities. Backend effects are read from RechargeKit.records()
 * and from the count of recorded calls.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.recharge_services.RechargeKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The recharge report: the date filter, a row's detail page, and raising a dispute. */
@RunWith(RobolectricTestRunner::class)
class RechargeReportTest {
    @Before
    fun setUp() = RechargeKit.login()

    /**
     * Returns the controller rather than the activity, so a test can later step the report through
     * its lifecycle, as the dispute test does.
     */
    private fun report(): ActivityController<AllRechargeReportsActivity> =
        Robolectric.buildActivity(AllRechargeReportsActivity::class.java, Intent(RechargeKit.context, AllRechargeReportsActivity::class.java)).setup()

    /** Picks the from date in the date dialog, as the user does, and taps Go. */
    private fun listFrom(a: AllRechargeReportsActivity, year: Int, month: Int, day: Int): RecyclerView {
        // Tapping the field opens a date dialog, and RechargeKit.latest() is then taken to be that
        // DatePickerDialog. The month in updateDate is zero-based, so (2024, 2, 1) means 1 March
        // 2024, which shows as "1/3/2024".
        a.findViewById<TextView>(R.id.tvSelectFromDate).performClick()
        (RechargeKit.latest() as DatePickerDialog).updateDate(year, month, day)
        (RechargeKit.latest() as DatePickerDialog).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the dialog's date callback write the field before Go reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<Button>(R.id.btnGo).performClick()
        val list = a.findViewById<RecyclerView>(R.id.rvRechargeReport)
        Stand.await { list.adapter!!.itemCount > 0 }
        return list
    }

    @Test
    fun theDateFilterListsWhatWasPaidAndARowOpensItsDetail() {
        val a = report().get()
        // With the starting dates the first load finds nothing. Waiting for its toast makes sure
        // that load has finished before the new dates are sent.
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No recharges found between these dates", ShadowToast.getTextOfLatestToast())
        val list = listFrom(a, 2024, 2, 1)
        assertEquals("1/3/2024", a.findViewById<TextView>(R.id.tvSelectFromDate).text.toString())
        val rows = RechargeKit.rows(list)
        // Newest first, so TX000002 is listed above TX000001.
        assertEquals(listOf("TX000002", "TX000001"), rows.map { it.findViewById<TextView>(R.id.tvTxnId).text.toString() })
        assertTrue("₹ 5620.00" in RechargeKit.texts(rows[1]))
        rows[1].performClick()
        // The click only records an intent. Building the detail screen from it proves that the
        // intent's extras carry the tapped row.
        val detail = Robolectric.buildActivity(DetailRechargeReportActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("Trans ID: TX000001", detail.findViewById<TextView>(R.id.tvTransId).text.toString())
        assertEquals(listOf("100200300", "RR000001", "OP000001", "+ ₹ 0.00", "Ravi Mobile Point"),
            listOf(R.id.tvMobileNo, R.id.tvRRNID, R.id.tvLiveId, R.id.tvCommission, R.id.tvOutletName).map { detail.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aRaisedDisputeShowsAsDisputed() {
        val controller = report()
        val list = listFrom(controller.get(), 2024, 2, 1)
        // This is the dispute button on the second row, which is TX000001.
        RechargeKit.rows(list)[1].findViewById<View>(R.id.tvDisputeBtn).performClick()
        val sent = shadowOf(controller.get()).nextStartedActivity
        assertEquals("TX000001", (sent.getSerializableExtra("rechargeDetails") as com.obrirel.tiktik.model.RecentRechargeHistoryModal).txn_id)
        val dispute = Robolectric.buildActivity(RaiseDisputeActivity::class.java, sent).setup().get()
        assertTrue(dispute.findViewById<TextView>(R.id.tvRechargeDetails).text.startsWith("Txn ID: TX000001\nNumber: 100200300"))
        dispute.findViewById<Button>(R.id.btnSubmitDispute).performClick()
        // An empty message is stopped by an error on the field before anything is sent.
        assertEquals("Please describe the issue", dispute.findViewById<EditText>(R.id.etDisputeMessage).error.toString())
        dispute.findViewById<EditText>(R.id.etDisputeMessage).setText("Paid but the bill still shows due")
        dispute.findViewById<Button>(R.id.btnSubmitDispute).performClick()
        // The screen finishing is the sign that the backend accepted the dispute.
        Stand.await { dispute.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Dispute raised. Ticket ID T"))
        assertEquals("disputed", RechargeKit.records()[0].getString("dispute_status"))

        // Stepping back to resumed makes the report reload. The list then shows the new status:
        // the button is hidden on the disputed row and still visible on the other row.
        controller.pause().stop().restart().start().resume()
        Stand.await { list.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, RechargeKit.rows(list)[1].findViewById<View>(R.id.tvDisputeBtn).visibility)
        assertEquals(View.VISIBLE, RechargeKit.rows(list)[0].findViewById<View>(R.id.tvDisputeBtn).visibility)
    }

    @Test
    fun aDistributorSeesTheirRetailersRecharges() {
        // their own commission, also where the retailer's is blank
        RechargeKit.records().zip(listOf("" to "1.50", "2.00" to "0.50")).forEach { (r, c) -> r.put("retailer", c.first).put("distributor", c.second) }
        // The distributor logs in after the records are edited, so the report they fetch includes
        // those commissions.
        Stand.login(RechargeKit.context, "9876500002", "sunita@123")
        val rows = RechargeKit.rows(listFrom(report().get(), 2024, 2, 1))
        assertEquals(2, rows.size)
        assertTrue("Retailer Name: Ravi Kumar" in RechargeKit.texts(rows[0]))
        assertEquals(listOf("₹ 0.50", "₹ 1.50"), rows.map { it.findViewById<TextView>(R.id.tvCommissionRcvd).text.toString() })
    }

    @Test
    fun aToDateBeforeTheFromDateIsRefused() {
        val a = report().get()
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        val calls = Stand.backend.calls.size
        // 1/3/2024 is earlier than the from date the screen starts with, so this to date comes
        // before the from date.
        a.findViewById<TextView>(R.id.tvSelectToDate).text = "1/3/2024"
        a.findViewById<Button>(R.id.btnGo).performClick()
        // Idling lets any message raised by Go be drawn before the window's texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("Invalid date" in RechargeKit.texts(a.window.decorView))
        assertEquals(calls, Stand.backend.calls.size)
        // Besides sending no request, the refused search leaves every stored record undisputed.
        assertFalse(RechargeKit.records().any { it.getString("dispute_status") == "disputed" })
    }
}
