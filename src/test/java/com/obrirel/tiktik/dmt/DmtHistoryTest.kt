/*
 * Tests the DMT transaction history screen, its detail report and the distributor's commission
 * slab under Robolectric, against the in-process backend Stand.backend. Most tests seed a transfer
 * by calling the ICICI money-transfer endpoint directly through sent. They then open
 * ViewDmtTransactionActivity through history and read the rows the list has bound. The row text is
 * compared with what that one transfer implies. Any further traffic is measured through
 * Stand.backend.calls.
 */
package com.obrirel.tiktik.dmt

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.dmt.Dmt.text
import com.obrirel.tiktik.reports.recharge_reports.DetailDmtReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DmtHistoryTest {

    @Before
    fun setUp() {
        // Runs first in every test, so each test's seeded transfers and call counts are its own.
        Stand.reset()
    }

    /** A transfer of 1000 to Anil Verma, made at the stand-in as the ICICI transfer screen makes it. */
    private fun sent(mode: String): String = Stand.backend.dispatch("/Dmt_transaction/money_transfer_icici", mapOf(
        "token" to Dmt.token(), "senderMobileNumber" to Dmt.ICICI_SENDER, "account_no" to "30012345678", "amount" to "1000", "mode" to mode
    )).getJSONObject("result").getString("dmt_trnx_id")

    private fun history(): Pair<ViewDmtTransactionActivity, RecyclerView> {
        val activity = Dmt.start(ViewDmtTransactionActivity::class.java)
        return activity to activity.findViewById(R.id.rvDmtHistory)
    }

    @Test
    fun aPendingTransferIsCheckedAndItsDetailOpened() {
        Dmt.login()
        val id = sent("NEFT")
        val (activity, list) = history()
        // The row shows the wallet around the transfer: 5000.00 opening and 3990.00 closing, which
        // is 5000 − 1000 sent − 10.00 charge.
        val row = Dmt.loaded(list, 1).single()
        assertEquals(listOf(id, "PENDING", "₹ 1000.00", "₹ 5000.00", "₹ 3990.00", "Beneficiary Name: Anil Verma"),
            listOf(R.id.tvTxnId, R.id.tvStatus, R.id.tvAmount, R.id.tvOpeningBal, R.id.tvClosingBal, R.id.tvName).map { text(row, it) })

        // The test waits for both the toast and the rebound row, because the list only shows
        // SUCCESS after the status reply has been handled.
        row.findViewById<View>(R.id.btnCheckStatus).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() == "Transaction $id is SUCCESS" }
        Stand.await { Dmt.rows(list).singleOrNull()?.let { text(it, R.id.tvStatus) } == "SUCCESS" }
        val settled = Dmt.rows(list).single()
        // Once settled, the check-status button is hidden, so a status check is offered only while
        // a transfer is pending.
        assertEquals(View.GONE, settled.findViewById<View>(R.id.btnCheckStatus).visibility)

        settled.performClick()
        // The row click starts the detail screen, and that same intent is handed to Dmt.start so
        // the detail activity gets the row's extras.
        val detail = Dmt.start(DetailDmtReportActivity::class.java, shadowOf(activity).nextStartedActivity)
        val transfer = Dmt.transfers().single()
        // Amounts carry their sign here: the commission is credited as + 2.00, while the 10.00
        // charge and the 0.10 TDS are debited. The RRN field shows the dmt_trnx_id returned by
        // sent.
        assertEquals(listOf("Trans ID: ${transfer.getString("trans_id")}", "SUCCESS", "+ ₹ 2.00", "- ₹ 10.00", "- ₹ 0.10", "Anil Verma", "30012345678", id),
            listOf(R.id.tvTransId, R.id.tvStatus1, R.id.tvCommissiondmt, R.id.tvCharge1, R.id.tvTdsdmt, R.id.tvBeneName, R.id.tvAccNumber, R.id.tvRRNIDdmt)
                .map { detail.findViewById<TextView>(it).text.toString() })
        // Tapping the first header must reveal its section.
        detail.findViewById<View>(R.id.rl_one).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_first).visibility)
    }

    @Test
    fun theDatesFilterTheHistoryAndAReversedRangeAsksNothing() {
        Dmt.login()
        sent("IMPS")
        val (activity, list) = history()
        Dmt.loaded(list, 1)
        val from = activity.findViewById<TextView>(R.id.tvSelectFromDate)
        val to = activity.findViewById<TextView>(R.id.tvSelectToDate)
        // The call count is taken here, so later counts measure only what the Go button causes.
        val asked = Stand.backend.calls.size

        from.text = "01/01/2020"
        to.text = "31/01/2020"
        activity.findViewById<Button>(R.id.btnGo).performClick()
        val progress = activity.findViewById<View>(R.id.progress_bar)
        // The test waits for both the extra call and the hidden progress bar, so the empty list is
        // the filtered January 2020 result and not a list cleared during loading.
        Stand.await { Stand.backend.calls.size == asked + 1 && progress.visibility != View.VISIBLE }
        assertTrue(Dmt.rows(list).isEmpty())

        from.text = "02/01/2020"
        to.text = "01/01/2020"
        activity.findViewById<Button>(R.id.btnGo).performClick()
        // The from date is now after the to date; after settle the count must still be asked + 1,
        // which proves no request was sent.
        Dmt.settle()
        assertEquals(asked + 1, Stand.backend.calls.size)
    }

    @Test
    fun theDistributorSeesATransferWithoutTds() {
        Dmt.login()
        sent("IMPS")
        // Removing tds from the stored transfer checks that a row without that field still
        // renders.
        Dmt.transfers().single().remove("tds")
        // The test switches to the distributor's login before the history is opened.
        Stand.login(Dmt.context, "9876500002", "sunita@123")
        val row = Dmt.loaded(history().second, 1).single()
        // ₹ 1.00 equals the value of the ₹ 100-1000 slab shown in the next test, the slab this
        // 1000 transfer falls in.
        assertEquals("₹ 1.00", text(row, R.id.tvComm))
    }

    @Test
    fun theDistributorSeesTheDmtCommissionSlab() {
        Stand.login(Dmt.context, "9876500002", "sunita@123")
        val activity = Dmt.start(DmtCommissionSlabActivity::class.java)
        // Two slabs are expected, and their titles and values are compared in list order.
        val rows = Dmt.loaded(activity.findViewById(R.id.rvReport), 2)
        assertEquals(listOf("₹ 100-1000", "₹ 1001-5000"), rows.map { text(it, R.id.tvTitle) })
        assertEquals(listOf("₹ 1.00", "₹ 2.00"), rows.map { text(it, R.id.tvValue) })
    }
}
