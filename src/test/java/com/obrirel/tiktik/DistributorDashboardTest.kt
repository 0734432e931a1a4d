/*
 * Drives the distributor dashboard under Robolectric against the backend started by Stand, whose
 * seed data the expected values come from. Each test starts from reset data and a logged-in
 * distributor, then opens the dashboard. It waits with Stand.await for network answers to reach
 * the views, then checks what is shown, which activity each tap starts, and what the preferences
 * and backend hold afterwards. Two tests cover timing: one leaves Home while the balance answers
 * are held back, and the other starts with a refused token.
 */
package com.obrirel.tiktik

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obrirel.tiktik.activities_aeps.AEPSLedgerActivity
import com.obrirel.tiktik.activities_aeps.AepsCommissionActivity
import com.obrirel.tiktik.activities_aeps.AepsCommissionSlabActivity
import com.obrirel.tiktik.activities_aeps.aepshistory.AadharpayReportActivity
import com.obrirel.tiktik.activities_aeps.aepshistory.AepsHistoryActivity
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.authentication.SplashScreenActivity
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.launch
import com.obrirel.tiktik.authentication.next
import com.obrirel.tiktik.authentication.open
import com.obrirel.tiktik.bottomfragment.AboutUsFragment
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.dmt.DmtCommissionSlabActivity
import com.obrirel.tiktik.dmt.ViewDmtTransactionActivity
import com.obrirel.tiktik.fund_services.UpiPay.text
import com.obrirel.tiktik.multilanguage.MultiLanguageActivity
import com.obrirel.tiktik.navigation_activities.SettingsActivity
import com.obrirel.tiktik.navigation_activities.SupportActivity
import com.obrirel.tiktik.payout.MoveAadharWalletBalanceActivity
import com.obrirel.tiktik.payout.PayoutHistoryActivity
import com.obrirel.tiktik.payout.PayoutToWalletActivity
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.CommisionReportActivity
import com.obrirel.tiktik.reports.recharge_reports.CommissionSlabActivity
import com.obrirel.tiktik.reports.recharge_reports.DisputeReportHistoryActivity
import com.obrirel.tiktik.reports.recharge_reports.FundRecieveReportActivity
import com.obrirel.tiktik.reports.recharge_reports.FundRequestReportActivity
import com.obrirel.tiktik.reports.recharge_reports.FundTransferReportActivity
import com.obrirel.tiktik.reports.recharge_reports.LedgerReportActivity
import com.obrirel.tiktik.reports.recharge_reports.SpecificRechargeHistoryActivity
import com.obrirel.tiktik.user_profile.ProfileActivity
import com.obrirel.tiktik.users.MyUsersActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Backend

/** The distributor's dashboard opened with the intent given (as the launcher opens it for a logged-in distributor), once its balances are shown. */
fun distributorDashboard(intent: Intent = Intent(context, DistributorORMasterMainActivity::class.java)): DistributorORMasterMainActivity {
    // Balances arrive asynchronously, so the board is returned only once all four texts are
    // filled; Stand.await fails after its deadline and lists the backend calls.
    val board = open<DistributorORMasterMainActivity>(intent)
    Stand.await { listOf(R.id.tvWalletBalance_dist, R.id.tvAepsBalance_dist, R.id.tvAadharpayBal, R.id.tvNews).all { board.text(it).isNotEmpty() } }
    return board
}

/** The distributor's dashboard: its balances, its tiles and drawer rows, the share link, logout and an expired session. */
@RunWith(RobolectricTestRunner::class)
class DistributorDashboardTest {

    @Before
    fun setUp() {
        // Order matters: reset runs first so that the balance edits and the login below land on
        // fresh seed data.
        Stand.reset()
        Stand.installApp(context)
        // user() returns the backend's live JSONObject, so these puts change what the later
        // balance calls answer.
        Stand.user("2001").put("aeps_balance", "1250.50").put("aadhar_balance", "75.00")
        // Stores the token, the user model and isLogin in AppPrefs, so the dashboard opens as a
        // logged-in session.
        Stand.login(context, "9876500002", "sunita@123")
    }

    private fun dashboard() = distributorDashboard(launch())

    @Test
    fun balancesShowAndEachTileAndDrawerRowOpensItsScreen() {
        val board = dashboard()
        // The two lists pair up view by view. The wallet and AEPS balances carry the rupee sign
        // and the Aadhaar Pay balance does not. The AEPS and Aadhaar Pay values are the ones
        // seeded in setUp.
        assertEquals(listOf("₹ 25000.00", "₹ 1250.50", "75.00", "Today's Earning\n₹ 0.00", "Sunita Sharma", "9876500002", "Sharma Distributors", "Id :-2001"),
            listOf(R.id.tvWalletBalance_dist, R.id.tvAepsBalance_dist, R.id.tvAadharpayBal, R.id.tvTodayEarning,
                R.id.tvCustName, R.id.tvCustMobile, R.id.tvOutletName, R.id.tvId).map { board.text(it) })
        // The news view must show the message of the last entry in the backend's news array, which
        // is read from the data rather than written out.
        assertEquals(Stand.backend.data.getJSONObject("dashboard").getJSONArray("news").let { it.getJSONObject(it.length() - 1).getString("message") },
            board.text(R.id.tvNews))

        // mapOf keeps insertion order, so keys and values below line up entry for entry.
        val screens = mapOf(
            R.id.tvMovetoWallet to PayoutToWalletActivity::class, R.id.tvMove to MoveAadharWalletBalanceActivity::class,
            R.id.rl_manageusers_Dash to MyUsersActivity::class, R.id.ll_allRecharges to AllRechargeReportsActivity::class,
            R.id.ll_specific_report to SpecificRechargeHistoryActivity::class, R.id.ll_commissionreport to CommisionReportActivity::class,
            R.id.ll_commissionslab to CommissionSlabActivity::class, R.id.ll_recieved_funds to FundRecieveReportActivity::class,
            R.id.ll_debited_funds to FundTransferReportActivity::class, R.id.ll_fund_request to FundRequestReportActivity::class,
            R.id.ll_ledger to LedgerReportActivity::class, R.id.ll_disputer_history to DisputeReportHistoryActivity::class,
            R.id.ll_dmt_history to ViewDmtTransactionActivity::class, R.id.ll_dmt_commission_slab to DmtCommissionSlabActivity::class,
            R.id.ll_payouthistory to PayoutHistoryActivity::class, R.id.ll_aeps_history to AepsHistoryActivity::class,
            R.id.ll_aeps_comm_history to AepsCommissionActivity::class, R.id.ll_aeps_commissionslab to AepsCommissionSlabActivity::class,
            R.id.ll_aeps_ledger to AEPSLedgerActivity::class, R.id.ll_aadharpay_report to AadharpayReportActivity::class,
            R.id.ivProfile to ProfileActivity::class, R.id.tvProfile to ProfileActivity::class, R.id.tvSettings to SettingsActivity::class,
            R.id.tv_reports to ReportsActivity::class, R.id.tvSupport to SupportActivity::class, R.id.tvNavLanguage to MultiLanguageActivity::class)
        // nextStartedActivity takes the oldest start not yet read, so each click must start
        // exactly one activity. A click that starts none would be matched with the next click's
        // intent and shift every later pair.
        val opened = screens.keys.map { board.click(it); shadowOf(board).nextStartedActivity }
        assertEquals(screens.values.map { it.java.name }, opened.map { it.component!!.className })
        // The last pair is the language row, whose intent must carry from = "1".
        assertEquals("1", opened.last().getStringExtra("from"))
    }

    @Test
    fun leavingHomeBeforeItsBalancesArriveIsSafe() {
        // The block ends before any balance answer is given, so those answers reach a dashboard
        // whose Home fragment is already gone.
        val board = synchronized(Stand.backend) { // the stand-in answers once Home is left
            open<DistributorORMasterMainActivity>(Intent(context, DistributorORMasterMainActivity::class.java)).also {
                it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.aboutus
                // Idling runs the fragment transaction that the tab change queued.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Both balance requests must have reached the backend before the check; otherwise the test
        // could pass without any late answer arriving.
        Stand.await { Stand.backend.calls.containsAll(listOf("/appapi/walletBalance", "/appapi/aepsBalance")) }
        Board.settle()
        // Passing means the late answers neither crashed the activity nor brought Home back.
        assertTrue(board.supportFragmentManager.findFragmentById(R.id.fragment_contain) is AboutUsFragment)
    }

    @Test
    fun theDrawerSharesTheAppWithTheDistributorsRegistrationLink() {
        val board = dashboard()
        board.click(R.id.tvShare)
        val chooser = shadowOf(board).nextStartedActivity
        // The share goes through a chooser that wraps the ACTION_SEND intent, so the text is read
        // from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // Comparing a list of booleans shows which of the three pieces is missing: the store link,
        // the registration link with the distributor's mobile, or the distributor number line.
        assertEquals(listOf(true, true, true), listOf("https://play.google.com/store/apps/details?id=com.obrirel.tiktik",
            "register using this link: \nhttps://www.paylink.example/?id=9876500002", "\nDistributor Number: 9876500002").map { text.contains(it) })
    }

    @Test
    fun theDemoVideoWithoutYouTubeSaysSo() {
        val board = dashboard()
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that no installed activity resolves, so opening the video fails as it would on a phone
        // without the app.
        shadowOf(board.application).checkActivities(true)
        board.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.demo_vedio
        assertEquals("Youtube is not installed in your phone.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutEndsTheSessionAtTheStandIn() {
        val board = dashboard()
        board.click(R.id.tv_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the logout work that the confirm button queued before the checks start.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, next(board).component!!.className)
        assertFalse(AppPrefs.getBooleanPref("isLogin", context)!!)
        // The token is still in AppPrefs after logout, and a direct dispatch with it must now get
        // the expired-token message, which shows the session also ended on the backend.
        assertEquals(Backend.EXPIRED_TOKEN, Stand.backend.dispatch("/appapi/walletBalance",
            mapOf("token" to AppPrefs.getStringPref("token", context)!!, "cus_id" to "9876500002")).getString("message"))
    }

    @Test
    fun anExpiredSessionLeadsBackToTheStartAndAFailedBalanceCanBeAskedAgain() {
        // Makes the backend refuse the token that login stored, so the very first balance calls
        // fail.
        Stand.backend.forgetTokens(Stand.user("2001"))
        val board = open<DistributorORMasterMainActivity>(Intent(context, DistributorORMasterMainActivity::class.java))
        // Both retry cards showing means both balance calls came back refused.
        Stand.await { board.findViewById<View>(R.id.cvViewBalance).visibility == View.VISIBLE && board.findViewById<View>(R.id.cvViewAepsBalance).visibility == View.VISIBLE }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(Backend.EXPIRED_TOKEN, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        val token = Stand.backend.newToken(Stand.user("2001"))
        // A fresh token is stored while the expired dialog is still open, so the retry below
        // succeeds without leaving the screen.
        AppPrefs.putStringPref("token", token, context)
        board.click(R.id.cvViewBalance)
        Stand.await { board.text(R.id.tvWalletBalance_dist) == "₹ 25000.00" }
        // A successful retry hides its card again.
        assertEquals(View.GONE, board.findViewById<View>(R.id.cvViewBalance).visibility)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the still-open dialog restarts at the launcher activity,
        // SplashScreenActivity, whereas the manual logout goes to LoginActivity.
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(board).nextStartedActivity.component!!.className)
        assertFalse(AppPrefs.getBooleanPref("isLogin", context)!!)
    }
}
