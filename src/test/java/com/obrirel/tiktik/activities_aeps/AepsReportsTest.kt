/*
 * Checks the AEPS report screens against transactions placed directly on the backend by pay, not
 * through the fingerprint screen. A test creates its transactions, opens a screen and waits in
 * rows until the progress bar leaves VISIBLE before reading the laid-out rows; yesterday then
 * narrows the dates and the list is expected to empty. Some tests log in again as a second user
 * after paying, to see the retailer's transactions from that account. shown binds rows one after
 * another into one fresh holder, so a row that keeps text from the row bound before it shows up as
 * a mismatch.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.aepshistory.AadharpayReportActivity
import com.obrirel.tiktik.activities_aeps.aepshistory.AepsHistoryActivity
import com.obrirel.tiktik.reports.recharge_reports.DetailAepsReportActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The AEPS reports: ledger, Aadhaar-pay report, history with its detail page, commission and slabs. */
@RunWith(RobolectricTestRunner::class)
class AepsReportsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /** A transaction of the retailer at the stand-in, as MantraDeviceActivity sends it. */
    private fun pay(type: String, amount: String) {
        // The token comes from AppPrefs after login and !! fails at once if none is stored; the
        // PID XML carries errCode 0.
        val answer = Stand.backend.dispatch("/aeps/aepsapi", mapOf(
            "token" to AppPrefs.getStringPref("token", context)!!, "aadhar_no" to "234567890123", "iinno" to "607094",
            "mobile_no" to "9123400001", "transactionType" to type, "amount" to amount,
            "pid_data" to "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\"/><Data type=\"X\">Zmlu</Data></PidData>"))
        // The whole answer is the assertion message, so a refused payment shows why it was
        // refused.
        assertEquals(answer.toString(), "true", answer.getJSONObject("result").getString("status"))
    }

    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** The list, laid out, once the answer is in (the progress bar hidden again). */
    private fun rows(activity: Activity, listId: Int, count: Int, progress: Int = R.id.progress_bar): RecyclerView {
        // Waiting on the bar ties the count check to the finished load; screens with their own bar
        // pass its id in place of R.id.progress_bar.
        Stand.await { activity.findViewById<View>(progress).visibility != View.VISIBLE }
        val list = activity.findViewById<RecyclerView>(listId)
        assertEquals(count, list.adapter!!.itemCount)
        // Layout is what creates holders for findViewHolderForAdapterPosition; 4000 pixels of
        // height leaves room for every row these tests expect.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list
    }

    /** The texts a new row holder shows once these rows are bound into it in turn, as a recycled row is. */
    @Suppress("UNCHECKED_CAST")
    private fun shown(list: RecyclerView, vararg rows: Int): List<String> {
        // The cast lets onBindViewHolder take a plain ViewHolder; the holder gets a throwaway
        // FrameLayout as parent and is never attached to the list.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(FrameLayout(list.context), 0)
        rows.forEach { adapter.onBindViewHolder(holder, it) }
        // Collects TextView texts depth-first in child order; views that are neither groups nor
        // TextViews add nothing, while Buttons, being TextViews, do count.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
        return texts(holder.itemView)
    }

    /**
     * Needs the rows laid out by rows first; otherwise the holder is null and !! fails.
     */
    private fun text(list: RecyclerView, row: Int, id: Int) =
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    /** Picks yesterday for both dates, as a user does in the date dialogs, and presses Go. */
    private fun yesterday(activity: Activity) {
        // Calendar months start at 0, as DatePickerDialog's do, so the fields pass straight
        // through.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        for (label in listOf(R.id.tvSelectFromDate, R.id.tvSelectToDate)) {
            activity.findViewById<TextView>(label).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waiting for the picker to close makes getLatestDialog on the next pass return the
            // second picker, not the first.
            Stand.await { !picker.isShowing }
        }
        activity.findViewById<Button>(R.id.btnGo).performClick()
    }

    @Test
    fun ledgerListsTheAepsBalanceMovements() {
        // Read together, the 502.00 credit is the 500 paid plus the 2.00 commission the commission
        // test shows for such a withdrawal, and the 2502.00 balance puts the AEPS balance before
        // it at 2000.00.
        pay("cashwithdrawal", "500")
        val activity = open(AEPSLedgerActivity::class.java)
        val list = rows(activity, R.id.rvAEPSLedgerReport, 1, R.id.progress_bar_aeps_ledger)
        assertEquals("₹ 502.00", text(list, 0, R.id.tvCreditAmnt))
        assertEquals("₹ 2502.00", text(list, 0, R.id.tvBalance))
        yesterday(activity)
        rows(activity, R.id.rvAEPSLedgerReport, 0, R.id.progress_bar_aeps_ledger)
        // The last backend call must be the ledger path, so the empty list comes from a fresh
        // request for yesterday.
        assertEquals("/aeps/aeps_ledger", Stand.backend.calls.last())
    }

    @Test
    fun aadhaarPayReportShowsThePaymentAndItsCharge() {
        pay("aadharpay", "1000")
        // Only the Aadhaar payment is listed, not the withdrawal; 1996.00 is the 2000.00 the
        // ledger figures imply, less the 4.00 charge.
        pay("cashwithdrawal", "500")
        val activity = open(AadharpayReportActivity::class.java)
        val list = rows(activity, R.id.rvDisputeHistory, 1)
        assertEquals("₹ 1000.00", text(list, 0, R.id.tvAmount))
        assertEquals("₹ 4.00", text(list, 0, R.id.tvCommissionReceived))
        assertEquals("₹ 1996.00", text(list, 0, R.id.tvClosingBal))
        yesterday(activity)
        rows(activity, R.id.rvDisputeHistory, 0)
    }

    @Test
    fun historyShowsTheRetailersTransactionsAndOpensTheDetail() {
        pay("cashwithdrawal", "1500")
        // The second login sees the withdrawal made under the first account, and the row names the
        // retailer who made it.
        Stand.login(context, "9876500002", "sunita@123")
        val activity = open(AepsHistoryActivity::class.java)
        val list = rows(activity, R.id.rvAepsHistory, 1)
        assertEquals("Retailer Name: Ravi Kumar", text(list, 0, R.id.tvName))
        assertEquals("₹ 2.00", text(list, 0, R.id.tvComm))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailAepsReportActivity::class.java.name, sent.component!!.className)
        // The detail screen is built from the exact intent the row click sent, so it gets whatever
        // extras that click put in.
        val detail = Robolectric.buildActivity(DetailAepsReportActivity::class.java, sent).setup().get()
        assertEquals("+ ₹ 2.00", detail.findViewById<TextView>(R.id.tvCommissionaeps).text.toString())
        assertEquals("1500.00", detail.findViewById<TextView>(R.id.tvAmount).text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rl_second).visibility)
        detail.findViewById<View>(R.id.rl_one).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_first).visibility)

        // The history screen is still there behind the detail, so the date filter is then tried on
        // it.
        yesterday(activity)
        rows(activity, R.id.rvAepsHistory, 0)
    }

    @Test
    fun commissionListsOnlyTheTransactionsThatEarnedOne() {
        // The balance check earns nothing, so of the two transactions only the withdrawal is
        // listed, its type upper-cased.
        pay("balancecheck", "0")
        pay("cashwithdrawal", "500")
        val activity = open(AepsCommissionActivity::class.java)
        val list = rows(activity, R.id.rvAepsHistory, 1)
        assertEquals("AEPS Commission", activity.findViewById<TextView>(R.id.Toolbar_title).text.toString())
        assertEquals("Transaction Type : CASHWITHDRAWAL", text(list, 0, R.id.tvTransactionType))
        assertEquals("₹ 2.00", text(list, 0, R.id.tvCommissionReceived))
    }

    @Test
    fun commissionSlabShowsThisUsersShare() {
        Stand.login(context, "9876500002", "sunita@123")
        // As the second user three slab rows are expected; the one at index 1 is the withdrawal
        // band 1000-10000 with this user's 2.00.
        val list = rows(open(AepsCommissionSlabActivity::class.java), R.id.rvReport, 3)
        assertEquals("CASHWITHDRAWAL : ₹ 1000-10000", text(list, 1, R.id.tvTitle))
        assertEquals("Commission : ₹ 2.00", text(list, 1, R.id.tvValue))
    }

    @Test
    fun offlineOrAnErrorPageLeavesNoSpinner() {
        val ledger = open(AEPSLedgerActivity::class.java)
        rows(ledger, R.id.rvAEPSLedgerReport, 0, R.id.progress_bar_aeps_ledger)
        // An HTML page fed to the listener in place of JSON, then Go pressed offline, must both
        // leave the bar INVISIBLE, as must a fresh Aadhaar-pay screen opened offline.
        ledger.onAPICallCompleteListner(null, "AEPS_LEDGER_REPORT", "<html>Service Unavailable</html>")
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ledger.findViewById<Button>(R.id.btnGo).performClick()
        assertEquals(View.INVISIBLE, ledger.findViewById<View>(R.id.progress_bar_aeps_ledger).visibility)
        assertEquals(View.INVISIBLE, open(AadharpayReportActivity::class.java).findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun aFailedRefreshEmptiesTheAadhaarPayReport() {
        pay("aadharpay", "1000")
        val activity = open(AadharpayReportActivity::class.java)
        rows(activity, R.id.rvDisputeHistory, 1)
        // Dropping the user's tokens makes the refresh fail; the list must then be empty, not
        // still holding the earlier row.
        Stand.backend.forgetTokens(Stand.user("1001"))
        activity.onMenuItemClick(RoboMenuItem(R.id.action_refresh))
        assertEquals(0, rows(activity, R.id.rvDisputeHistory, 0).childCount)
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnTransaction() {
        listOf("aadharpay" to "1000", "aadharpay" to "2000", "aadharpay" to "3000", "cashwithdrawal" to "1500", "cashwithdrawal" to "2500").forEach { pay(it.first, it.second) }
        val txns = Stand.backend.data.getJSONArray("aeps_txns")
        // Fields set to empty, non-numeric or unknown values make the rows differ in which fields
        // they fill.
        txns.getJSONObject(1).put("distributor_commission", "")
        txns.getJSONObject(2).put("adhar_txn_opbal", "n/a")
        txns.getJSONObject(3).put("transactionType", "M")
        txns.getJSONObject(4).put("distributor_commission", "")
        Stand.login(context, "9876500002", "sunita@123")
        // As the second user, 3 rows are expected on the Aadhaar-pay report and 2 on the history
        // screen.
        for ((screen, list) in listOf(rows(open(AadharpayReportActivity::class.java), R.id.rvDisputeHistory, 3),
                rows(open(AepsHistoryActivity::class.java), R.id.rvAepsHistory, 2)).withIndex()) {
            // Every ordered pair, a row with itself included, is tried: binding before and then
            // row must show the same texts as binding row alone, so no text from before may
            // survive.
            for (row in 0 until list.adapter!!.itemCount) for (before in 0 until list.adapter!!.itemCount)
                assertEquals("screen $screen, row $before then $row", shown(list, row), shown(list, before, row))
        }
    }
}
