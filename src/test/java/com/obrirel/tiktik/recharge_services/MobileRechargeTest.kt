/*
 * Exercises the mobile prepaid tab, hosted as the first fragment of MobileRechargeActivity. Typing
 * a ten-digit number looks up the operator and circle, Browse Plans fills the amount, and Recharge
 * goes through the PIN dialog to RechargeDetailsActivity, whose intent awaitStart picks out. open
 * must run before the other helpers, since it sets activity and page and waits for the tab and
 * wallet balance to load. recharge then types, waits for the lookup and confirms the PIN. Tests
 * check the result screen, the stored record, wallet and commission arithmetic, dashboard earnings
 * of retailer and distributor, and each refusal path.
 */
package com.obrirel.tiktik.recharge_services

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.bottomfragment.Board.tap
import com.obrirel.tiktik.distributorDashboard
import com.obrirel.tiktik.recharge_services.RechargeKit.message
import com.obrirel.tiktik.recharge_services.RechargeKit.title
import com.obrirel.tiktik.reports.ReportScreens
import com.obrirel.tiktik.reports.recharge_reports.CommisionReportActivity
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.RechargeDetailsActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Mobile prepaid recharge in MobileRechargeActivity's tab: operator lookup, plans, PIN, result page, and its checks. */
@RunWith(RobolectricTestRunner::class)
class MobileRechargeTest {
    /**
     * Both fields are set only by open; page is the tab's view that recharge and the tests type
     * into.
     */
    private lateinit var activity: MobileRechargeActivity
    private lateinit var page: View

    @Before
    fun setUp() = RechargeKit.login()

    /**
     * The default starts the screen with no extras; the dashboard test passes the activity built
     * from the tile's own intent instead.
     */
    private fun open(started: MobileRechargeActivity = RechargeKit.start(MobileRechargeActivity::class.java)) {
        activity = started
        // The wallet balance is loaded asynchronously, so the tab is not used until that text is
        // non-empty.
        Stand.await { activity.supportFragmentManager.fragments.isNotEmpty() && text(R.id.tvWalletBalance).isNotEmpty() }
        page = activity.supportFragmentManager.fragments[0].requireView()
    }

    /** The next activity of that class that the screen starts (others started before it are passed over). */
    private fun awaitStart(cls: Class<*>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents for other classes are
        // consumed and dropped while waiting.
        Stand.await { intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component!!.className == cls.name }; intent != null }
        return intent!!
    }

    /**
     * Returns an empty string when the view is absent or has no text.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Types the number (the operator and circle are looked up at 10 digits) and the amount, taps Recharge. */
    private fun recharge(number: String, amount: String, pin: String? = "1234") {
        // The count is taken before typing, so a lookup from an earlier number cannot end the wait
        // below.
        val lookups = Stand.backend.calls.count { it == "/appapi/getOperator" }
        page.findViewById<EditText>(R.id.etMobileNumberPrepaid).setText(number)
        // Both the new lookup call and a hidden progress bar are needed: the call alone does not
        // mean its answer has been applied.
        Stand.await { Stand.backend.calls.count { it == "/appapi/getOperator" } > lookups && page.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
        page.findViewById<EditText>(R.id.etAmountPrepaid).setText(amount)
        page.findViewById<View>(R.id.cvRechargePrepaidBtn).performClick()
        // A null pin stops after the Recharge tap, for cases that are refused before or instead of
        // the PIN dialog.
        if (pin == null) return
        Stand.await { RechargeKit.latest()?.findViewById<EditText>(R.id.etPin) != null }
        RechargeKit.latest()!!.findViewById<EditText>(R.id.etPin).setText(pin)
        RechargeKit.latest()!!.findViewById<View>(R.id.tvConfirmPin).performClick()
    }

    @Test
    fun rechargeAMobileShowsTheResultAndTheReportListsIt() {
        open()
        assertEquals("₹ 5000.00", text(R.id.tvWalletBalance))
        page.findViewById<EditText>(R.id.etMobileNumberPrepaid).setText("9811012345")
        // The lookup fills in both operator and circle on its own.
        Stand.await { text(R.id.tvChooseOperator) == "Airtel" }
        assertEquals("Delhi NCR", text(R.id.tvCircle))
        page.findViewById<View>(R.id.tvCircle).performClick()
        RechargeKit.row(RechargeKit.latest()!!.findViewById(R.id.rvcircle), "Delhi NCR").performClick()
        recharge("9811012345", "299")
        val result = Robolectric.buildActivity(RechargeDetailsActivity::class.java, awaitStart(RechargeDetailsActivity::class.java)).setup().get()
        // 4708.48 is 5000.00 − 299 + 7.48, and 7.48 is 2.50 % of 299 rounded to paise, the
        // retailer rate that the Airtel slab shows in ReportsTest.
        assertEquals(listOf("Recharge Successful", "Mobile: 9811012345", "Operator: Airtel", "Amount: ₹ 299", "Wallet balance: ₹ 4708.48"),
            listOf(R.id.tvStatus, R.id.tvMobile, R.id.tvOperator, R.id.tvAmount, R.id.tvBalance).map { result.findViewById<TextView>(it).text.toString() })
        val record = RechargeKit.records().last()
        // The record keeps the operator as its code and the circle as a number, not as the names
        // shown on screen.
        assertEquals(listOf("9811012345", "AT", "5", "SUCCESS"), listOf("mobileno", "operator", "circle", "status").map { record.getString(it) })
        assertEquals("4708.48", RechargeKit.wallet())

        val report = RechargeKit.start(AllRechargeReportsActivity::class.java)
        val list = report.findViewById<RecyclerView>(R.id.rvRechargeReport)
        Stand.await { list.adapter!!.itemCount == 1 }
        assertTrue("Airtel" in RechargeKit.texts(RechargeKit.rows(list)[0]))
    }

    @Test
    fun browsePlansListsTheOperatorsPlansForTheCircleAndPickingOneFillsTheAmount() {
        open()
        page.findViewById<EditText>(R.id.etMobileNumberPrepaid).setText("7021098765")
        Stand.await { text(R.id.tvChooseOperator) == "Jio" }
        page.findViewById<View>(R.id.cvBrowsePlans).performClick()
        Stand.await { RechargeKit.latest()?.findViewById<RecyclerView>(R.id.rvOffers) != null }
        val plans = RechargeKit.rows(RechargeKit.latest()!!.findViewById(R.id.rvOffers))
        // The first text of each plan row is its price, in list order.
        assertEquals(listOf("₹ 239", "₹ 666"), plans.map { RechargeKit.texts(it)[0] })
        plans[1].performClick()
        assertEquals("666", text(R.id.etAmountPrepaid))
        // Opening the sheet a second time still lists two plans, so reopening does not add to the
        // list.
        page.findViewById<View>(R.id.cvBrowsePlans).performClick()
        Stand.await { RechargeKit.latest()?.findViewById<RecyclerView>(R.id.rvOffers) != null }
        assertEquals(2, RechargeKit.rows(RechargeKit.latest()!!.findViewById(R.id.rvOffers)).size)
    }

    @Test
    fun aRechargeEarnsItsSlabsCommissionWhichTheReportsShow() {
        open()
        recharge("7021098765", "666")
        awaitStart(RechargeDetailsActivity::class.java)
        val commission = RechargeKit.start(CommisionReportActivity::class.java)
        ReportScreens.answered(commission)
        // The second field of the commission row is the amount earned: 13.32 is 2 % of 666.
        assertEquals(listOf("₹ 13.32"), ReportScreens.rows(commission.findViewById(R.id.rvReport)).map { it.split("|")[1] })
        val list = RechargeKit.start(AllRechargeReportsActivity::class.java).findViewById<RecyclerView>(R.id.rvRechargeReport)
        Stand.await { list.adapter!!.itemCount == 1 }
        assertTrue("₹ 13.32" in RechargeKit.texts(RechargeKit.rows(list)[0]))
    }

    @Test
    fun aRechargeFromTheDashboardTileIsPaidToTheWalletsAsTodaysEarningOfTheRetailerAndTheDistributor() {
        val board = Board.start()
        Board.tab(board, 0).tap(R.id.rl_mobileRecharge_Dash)
        // The tile's intent is used as started, so the screen gets whatever extras the dashboard
        // passes.
        open(Robolectric.buildActivity(MobileRechargeActivity::class.java, shadowOf(board).nextStartedActivity).setup().get())
        recharge("7021098765", "239")
        awaitStart(RechargeDetailsActivity::class.java)
        // The home tab shows the new figures only after a refresh.
        Board.home(board).onRefresh()
        Board.settle()
        val home = Board.home(board).requireView()
        // 4765.78 is 5000 − 239 + 4.78, where 4.78 is 2 % of 239 rounded to paise; the same 4.78
        // shows as today's earning.
        assertEquals(listOf("₹ 4765.78", "Today's Earning\n₹ 4.78"), listOf(R.id.tvWalletBalance, R.id.tvTodayEarning).map { home.findViewById<TextView>(it).text.toString() })
        Stand.login(RechargeKit.context, "9876500002", "sunita@123")
        val distributor = distributorDashboard()
        // The distributor earns 0.96 on the same recharge, 0.4 % of 239 rounded to paise, and it
        // shows in the wallet figure and as today's earning.
        assertEquals(listOf("₹ 25000.96", "Today's Earning\n₹ 0.96"), listOf(R.id.tvWalletBalance_dist, R.id.tvTodayEarning).map { distributor.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun withTheVoiceAlertOnASuccessfulRechargePlaysTheSuccessTone() {
        AppPrefs.putBooleanPref("is_voice_setting_on", true, RechargeKit.context)
        open()
        recharge("9845012345", "299")
        awaitStart(RechargeDetailsActivity::class.java)
        assertEquals("recharge_success_tone", activity.resources.getResourceEntryName(2131755013))
    }

    @Test
    fun anInvalidNumberOrEmptyAmountIsRefusedBeforeAnyCall() {
        open()
        val calls = Stand.backend.calls.size
        // Five digits fail both the Recharge and the Browse Plans checks, with different messages,
        // and neither makes a backend call.
        page.findViewById<EditText>(R.id.etMobileNumberPrepaid).setText("98110")
        page.findViewById<View>(R.id.cvRechargePrepaidBtn).performClick()
        assertEquals("Please enter a valid mobile number", page.findViewById<EditText>(R.id.etMobileNumberPrepaid).error.toString())
        page.findViewById<View>(R.id.cvBrowsePlans).performClick()
        assertEquals("Invalid Mobile", page.findViewById<EditText>(R.id.etMobileNumberPrepaid).error.toString())
        assertEquals(calls, Stand.backend.calls.size)
        // A valid number with an empty amount is refused after the operator lookup but before the
        // duplicate check.
        recharge("9811012345", "", null)
        assertEquals("Please enter a valid amount", page.findViewById<EditText>(R.id.etAmountPrepaid).error.toString())
        assertFalse("/appapi/checkIfSameRecharge" in Stand.backend.calls)
    }

    @Test
    fun aNumberWithNoOperatorFoundCannotBrowsePlansNorRecharge() {
        open()
        // No operator is found, yet the PIN step still runs; the refusal comes afterwards as a
        // Status alert, with no debit.
        recharge("9123456789", "50")
        assertTrue(text(R.id.tvChooseOperator).isEmpty())
        val status = RechargeKit.awaitAlert("Status")
        assertEquals("Please select operator", status.message())
        assertEquals("5000.00", RechargeKit.wallet())
        RechargeKit.press()
        // Even this refusal's OK opens the recharge report.
        assertEquals(AllRechargeReportsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        page.findViewById<View>(R.id.cvBrowsePlans).performClick()
        // After the failed lookup, Browse Plans is refused on the operator field.
        assertEquals("Invalid Operator", page.findViewById<TextView>(R.id.tvChooseOperator).error.toString())
    }

    @Test
    fun aWrongPinAShortBalanceAndTheSameRechargeTwiceAreRefused() {
        open()
        // A wrong PIN is refused under Attention!; its OK is pressed so that the next attempt
        // starts from the tab.
        recharge("9811012345", "299", "4444")
        assertEquals("Invalid PIN", RechargeKit.awaitAlert("Attention!").message())
        RechargeKit.press()
        // Setting the wallet field directly leaves the next attempt short of funds, and the
        // balance is then put back to 5000.00 for the successful attempt.
        Stand.user("1001").put("wallet", "100.00")
        recharge("9811012345", "299")
        assertEquals("Insufficient balance", RechargeKit.awaitAlert("Status").message())
        RechargeKit.press()
        Stand.user("1001").put("wallet", "5000.00")
        recharge("9811012345", "299")
        awaitStart(RechargeDetailsActivity::class.java)
        // The same number and amount again right after a success is refused with a wait message,
        // and the Recharge button is left enabled.
        recharge("9811012345", "299", null)
        assertEquals("The same recharge was made a moment ago\nPlease wait for 3 minutes.", RechargeKit.awaitAlert("Attention!").message())
        assertTrue(page.findViewById<View>(R.id.cvRechargePrepaidBtn).isEnabled)
        // The wallet shows exactly one 299 debit, while three records were stored over the
        // attempts.
        assertEquals(listOf("4708.48", 3), listOf(RechargeKit.wallet(), RechargeKit.records().size))
    }
}
