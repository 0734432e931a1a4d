/*
 * Checks the UPI collection report and the settlement screens, whose tab pages
 * SettlementTxnsFragment and SettlementTwoFragment list transactions and settlements. rows() waits
 * until a page's fragment has a view, then until its list holds exactly the expected count with
 * row 0 bound. payToQr adds collections to the backend before the screen opens, so they show up in
 * today's total and in the transaction list. The last test detaches and reattaches each page to
 * check that rebuilding the view doesn't append the rows again.
 */
package com.obrirel.tiktik.fund_services

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.reports.UpiCollectionReportActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.payToQr

@RunWith(RobolectricTestRunner::class)
class SettlementTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /** The list of the tab page that the given fragment class shows, once its rows are bound. */
    private fun rows(activity: FragmentActivity, page: Class<*>, count: Int): RecyclerView {
        // The tab pages are created by the pager asynchronously, so the test waits for a fragment
        // of the class that already has a view.
        Stand.await { activity.supportFragmentManager.fragments.any { page.isInstance(it) && it.view != null } }
        val list = activity.supportFragmentManager.fragments.first { page.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.rvSettlementViews)
        // An exact count is required, so rows listed twice fail the wait instead of passing.
        Stand.await { list.adapter!!.itemCount == count && list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    @Test
    fun todaysCollectionsAndSettlements() {
        Stand.backend.payToQr("1001", "Kiran Rao", "kiran.rao@okbank", "320")
        // Two collections for user 1001 give today's total: 320 + 180.50 = 500.50.
        Stand.backend.payToQr("1001", "Asha Nair", "asha@okpay", "180.50")
        val activity = Robolectric.buildActivity(UpiCollectionReportActivity::class.java, Intent(context, UpiCollectionReportActivity::class.java)).setup().get()
        val total = activity.findViewById<TextView>(R.id.tvTodaysCollection)
        Stand.await { total.text.isNotEmpty() }
        assertEquals("₹ 500.50", total.text.toString())

        // The list starts with two rows (see noCollectionTodayShowsZero), and the two payments
        // make four; the payment added last is at position 0.
        val txn = rows(activity, SettlementTxnsFragment::class.java, 4).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Asha Nair", txn.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("UPI Id:- asha@okpay", txn.findViewById<TextView>(R.id.tvUtrNo).text.toString())
        assertEquals("₹ 180.50", txn.findViewById<TextView>(R.id.tvAmount).text.toString())

        val settlement = rows(activity, SettlementTwoFragment::class.java, 1).findViewHolderForAdapterPosition(0)!!.itemView
        // The settled account is masked down to its last four digits.
        assertEquals("Settled To XXXXXXXX0123", settlement.findViewById<TextView>(R.id.tvSettledTo).text.toString())
        settlement.performClick()
        // Tapping a settlement starts the details activity, and the test opens that started
        // intent.
        val details = Robolectric.buildActivity(SettlementDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("₹ 430.00", details.findViewById<TextView>(R.id.tvAmount).text.toString())
        assertEquals("UTR: 412099000001", details.findViewById<TextView>(R.id.tvUtrNo).text.toString())
        assertEquals("Punjab National Bank", details.findViewById<TextView>(R.id.tvBankName).text.toString())
        assertEquals("Ravi Kumar", details.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun noCollectionTodayShowsZero() {
        val activity = Robolectric.buildActivity(SettlementActivity::class.java, Intent(context, SettlementActivity::class.java)).setup().get()
        val total = activity.findViewById<TextView>(R.id.tvTodaysCollection)
        Stand.await { total.text.isNotEmpty() }
        // With no collection the total reads "₹ 0" without decimals, unlike "₹ 500.50" above.
        assertEquals("₹ 0", total.text.toString())
        rows(activity, SettlementTxnsFragment::class.java, 2)
    }

    @Test
    fun aTabPageMadeAgainListsEachRowOnce() {
        val activity = Robolectric.buildActivity(UpiCollectionReportActivity::class.java, Intent(context, UpiCollectionReportActivity::class.java)).setup().get()
        for ((page, count) in listOf(SettlementTxnsFragment::class.java to 2, SettlementTwoFragment::class.java to 1)) {
            val fragment = rows(activity, page, count).let { activity.supportFragmentManager.fragments.first { page.isInstance(it) } }
            // Detaching and reattaching rebuilds the fragment's view; the same count afterwards
            // shows that the rows were not appended a second time.
            activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
            Board.settle()
            rows(activity, page, count)
        }
    }
}
