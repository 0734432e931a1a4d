/*
 * Tests the retailer's HomeFragment inside the dashboard by means of Board's helpers. start()
 * resets Stand, logs in the seed retailer, applies an optional change to its record and opens the
 * dashboard, then settles until no new backend call has come for 300 ms. Tests read the page's
 * text and visibility, tap tiles and check the screen started next or the toast shown. Balances
 * are changed with Stand.backend debit and credit, and one test feeds raw replies to the listeners
 * directly.
 */
package com.obrirel.tiktik.bottomfragment

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.bottomfragment.Board.home
import com.obrirel.tiktik.bottomfragment.Board.opened
import com.obrirel.tiktik.bottomfragment.Board.settle
import com.obrirel.tiktik.bottomfragment.Board.start
import com.obrirel.tiktik.bottomfragment.Board.tap
import com.obrirel.tiktik.bottomfragment.Board.text
import com.obrirel.tiktik.bottomfragment.Board.toast
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.fund_services.RequestFundsActivity
import com.obrirel.tiktik.fund_services.TransferFundsActivity
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.payout.MoveAadharWalletBalanceActivity
import com.obrirel.tiktik.payout.PayoutActivity
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.DayBookActivity
import com.obrirel.tiktik.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Backend

/** The retailer's home page: balances, earning, banners, ticker, refresh, its tiles and their checks. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun showsBalancesEarningBannersAndTicker() {
        val board = start()
        val page = home(board).requireView()
        // Wallet and AEPS balances carry the "₹ " prefix, Aadhaar Pay shows the bare figure, and
        // the earning has its label and a line break.
        assertEquals(listOf("₹ 5000.00", "₹ 2000.00", "1000.00", "Today's Earning\n₹ 0.00"),
            listOf(R.id.tvWalletBalance, R.id.tvAepsBalance, R.id.tvAadharpayBal, R.id.tvTodayEarning).map { page.text(it) })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.rl_wallet_balance).visibility)
        val news = page.findViewById<View>(R.id.tvNews)
        assertEquals("Recharge and bill payments are available all day", page.text(R.id.tvNews))
        assertEquals(Animation.INFINITE, news.animation.repeatCount)
        // Banner paths are resolved against the base URL with "index.php" removed, so a base
        // ending ".../index.php" gives ".../uploads/banner/recharge.png".
        val files = Stand.backend.baseUrl.removeSuffix("index.php")
        val slider = page.findViewById<RecyclerView>(R.id.viewPagerslider)
        assertEquals(2, slider.adapter!!.itemCount)
        assertEquals(listOf(files + "uploads/banner/recharge.png", files + "uploads/banner/aeps.png"), home(board).bannerModelArrayList!!.map { it.image })
        // The image loads asynchronously, so the wait is for the first banner's poster to have a
        // drawable.
        Stand.await { slider.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.movie_poster)?.drawable != null }
    }

    @Test
    fun refreshAndTheViewButtonsShowTheBalancesNow() {
        val board = start()
        val me = Stand.user("1001")
        // The moves give 5000 - 500 = 4500 wallet, 2000 - 300 = 1700 AEPS and 1000 + 50 = 1050
        // Aadhaar Pay, the figures the refresh must show.
        Stand.backend.debit(me, "wallet", Backend.money("500"), "Recharge")
        Stand.backend.debit(me, "aeps_balance", Backend.money("300"), "Payout")
        Stand.backend.credit(me, "aadhar_balance", Backend.money("50"), "Aadhaar Pay")
        // onRefresh is called directly, as a swipe would; settle then waits for the balance
        // replies.
        home(board).onRefresh()
        settle()
        val page = home(board).requireView()
        assertEquals(listOf("₹ 4500.00", "₹ 1700.00", "1050.00"), listOf(R.id.tvWalletBalance, R.id.tvAepsBalance, R.id.tvAadharpayBal).map { page.text(it) })

        // away and back: the figures are hidden until asked for again
        Board.controller.pause().stop().restart().start().resume()
        settle()
        val shown = listOf(R.id.rl_wallet_balance, R.id.cvViewBalance, R.id.rl_aeps_balance, R.id.cvViewAepsBalance)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), shown.map { page.findViewById<View>(it).visibility })
        // 100 more is debited before the taps, so seeing 4400 and not 4500 proves the view button
        // fetches the balance again.
        Stand.backend.debit(me, "wallet", Backend.money("100"), "Recharge")
        page.tap(R.id.cvViewBalance)
        page.tap(R.id.cvViewAepsBalance)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), shown.map { page.findViewById<View>(it).visibility })
        assertEquals("₹ 4400.00", page.text(R.id.tvWalletBalance))
    }

    @Test
    fun tilesOpenTheirScreens() {
        val board = start()
        val page = home(board).requireView()
        mapOf(R.id.tvGetBalance to AddMoneyActivity::class.java, R.id.rl_addmoneytowallet to AddMoneyActivity::class.java,
            R.id.rl_requestmoney to RequestFundsActivity::class.java, R.id.rl_transferMoney to TransferFundsActivity::class.java,
            R.id.rlViewReport to ReportsActivity::class.java, R.id.rlViewDayBook to DayBookActivity::class.java,
            R.id.tvRedeem to PayoutActivity::class.java, R.id.tvMove to MoveAadharWalletBalanceActivity::class.java
        ).forEach { (tile, screen) ->
            page.tap(tile)
            // opened consumes the record it reads, so each tile's check sees only the screen that
            // this tile started.
            assertEquals(screen.name, opened(board))
        }
    }

    @Test
    fun payoutAndMoveNeedTheServiceAndTheKyc() {
        // Each call starts a new dashboard from a reset Stand, so only the one change given is in
        // force.
        fun refused(tile: Int, message: String, change: org.json.JSONObject.() -> Unit) {
            val board = start(change)
            home(board).requireView().tap(tile)
            assertEquals(message, toast())
            assertNull(opened(board))
        }
        refused(R.id.tvRedeem, "Service is Down") { getJSONObject("services").put("payout", "inactive") }
        // The lambda's receiver is the user record, but this change goes to the backend's
        // admin_services data instead.
        refused(R.id.tvRedeem, "Service is Inactive by Admin") { Stand.backend.data.getJSONObject("admin_services").put("payout", "inactive") }
        refused(R.id.tvRedeem, "Complete your KYC") { put("newaepskyc_status", "not-done") }
        refused(R.id.tvMove, "Complete your KYC") { put("newaepskyc_status", "not-done") }
    }

    @Test
    fun statusRepliesThatCannotBeReadAreSkipped() {
        // Offline, the dashboard gets no replies of its own, so the replies below reach the home
        // fragment and both tab fragments only through direct calls.
        val home = home(Board.offline())
        val pages = listOf(home) + home.childFragmentManager.fragments.map { it as AppApiCalls.OnAPICallCompleteListener }
        // an error page, an empty body, fewer services than the pages read (the home and both tabs get the same replies)
        listOf("<html>502 Bad Gateway</html>", "", """{"status":"true","message":"","result":[{"status":"active"},{"status":"active"}]}""").forEach { body ->
            listOf("GET_SERVICE_STATUS", "GET_ALL_SERVICE_STATUS", "CHECK_SERVICE_STATUS", "CHECK_DMT_SERVICE_STATUS", "SERVICE_CHECK", AppConstants.KYC_STATUS)
                .forEach { flag -> pages.forEach { it.onAPICallCompleteListner(null, flag, body) } }
        }
        // a KYC answer with no entry: the KYC counts as not done
        home.onAPICallCompleteListner(null, AppConstants.KYC_STATUS, """{"status":"true","AEPSBalance":[]}""")
        home.requireView().tap(R.id.tvMove)
        assertEquals("Complete your KYC", toast())
    }
}
