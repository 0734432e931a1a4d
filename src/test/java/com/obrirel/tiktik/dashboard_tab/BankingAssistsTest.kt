/*
 * Drives the home screen's second tab (index 1) on a dashboard opened through Board.start(),
 * optionally after a lambda edits the user record. Taps on the AEPS tiles must launch the AEPS
 * screen with a transaction type, or first route the user to KYC, onboarding or an activation
 * dialog, depending on the record's kyc, activated and services keys. Activation results are
 * checked on the backend's user record (Stand.user("1001")) and through the Board wallet() helper,
 * against a starting balance of 5000.00. The UPI path goes through the UpiPay helpers, which
 * complete the payment on the add-money screen.
 */
package com.obrirel.tiktik.dashboard_tab

import android.view.View
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.AepsOnboardActivity
import com.obrirel.tiktik.activities_aeps.CashDepositOtpActivity
import com.obrirel.tiktik.activities_aeps.cashwithdraw.CashWithdrawalAcitvity
import com.obrirel.tiktik.activities_upi.PaymentSuccess
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.bottomfragment.Board.activate
import com.obrirel.tiktik.bottomfragment.Board.alert
import com.obrirel.tiktik.bottomfragment.Board.message
import com.obrirel.tiktik.bottomfragment.Board.opened
import com.obrirel.tiktik.bottomfragment.Board.press
import com.obrirel.tiktik.bottomfragment.Board.settle
import com.obrirel.tiktik.bottomfragment.Board.start
import com.obrirel.tiktik.bottomfragment.Board.tab
import com.obrirel.tiktik.bottomfragment.Board.tap
import com.obrirel.tiktik.bottomfragment.Board.toast
import com.obrirel.tiktik.bottomfragment.Board.wallet
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.fund_services.UpiPay.addMoney
import com.obrirel.tiktik.fund_services.UpiPay.installGooglePay
import com.obrirel.tiktik.fund_services.UpiPay.payByUpi
import com.obrirel.tiktik.user_profile.KycVerificationActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.UpiApp.Outcome

/** The home screen's Banking Assists tab: each tile, the AEPS and Aadhaar Pay activation, the KYC steps before them. */
@RunWith(RobolectricTestRunner::class)
class BankingAssistsTest {
    /**
     * The five AEPS tiles all open CashWithdrawalAcitvity; each map value is the transactionType
     * extra that tile must pass.
     */
    private val aepsTiles = mapOf(R.id.rl_CashWithdraw to "cashwithdrawal", R.id.rl_balCheck to "balancecheck",
        R.id.rl_miStatement to "ministatement", R.id.rl_aadharPay to "aadharpay", R.id.rl_CashDeposit to "cashdeposit")

    /**
     * Opens a fresh dashboard, applying any user-record edit, and returns it together with its tab
     * at index 1.
     */
    private fun page(change: JSONObject.() -> Unit = {}): Pair<DashboardMainActivity, View> = start(change).let { it to tab(it, 1) }

    /** The AEPS screen the tile opened and the transaction it was opened for. */
    private fun aepsScreen(board: DashboardMainActivity): String {
        // Consumes the next started intent, so each call checks exactly one launch.
        val intent = shadowOf(board).nextStartedActivity
        assertEquals(CashWithdrawalAcitvity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("transactionType")!!
    }

    @Test
    fun eachTileOpensItsScreen() {
        val (board, page) = page()
        aepsTiles.forEach { (tile, transaction) ->
            page.tap(tile)
            assertEquals(transaction, aepsScreen(board))
        }
        page.tap(R.id.rl_CashDepositOtp)
        assertEquals(CashDepositOtpActivity::class.java.name, opened(board))
        page.tap(R.id.rl_kyc)
        // When KYC is already complete, the KYC tile only shows a toast.
        assertEquals("KYC Completed", toast())
    }

    @Test
    fun aepsActivationTakesItsFeeFromTheWallet() {
        val (board, page) = page { getJSONObject("activated").put("aeps", "inactivate") }
        page.tap(R.id.rl_CashDeposit)
        // The alert's message is the raw activation status string from the user record.
        assertEquals("inactivate", alert()!!.message)
        // The first option, Wallet, pays the fee: 5000.00 − 199.00 = 4801.00, and the tile's
        // screen then opens for cashdeposit.
        activate("₹199.00", listOf("Wallet", "UPI"))
        assertEquals("Service activated successfully", toast())
        assertEquals("4801.00", wallet())
        assertEquals("cashdeposit", aepsScreen(board))
    }

    @Test
    fun anActivationPaidByUpiLeavesTheWalletAsItWas() {
        // A UPI app must be installed for the UPI option to start a payment.
        installGooglePay()
        val (board, page) = page { getJSONObject("activated").put("aeps", "inactivate") }
        page.tap(R.id.rl_CashWithdraw)
        // option = 1 picks UPI, the second listed choice, which starts the add-money screen
        // instead of charging the wallet.
        activate("₹199.00", listOf("Wallet", "UPI"), option = 1)
        val screen = addMoney(shadowOf(board).nextStartedActivity)
        payByUpi(screen, "199", Outcome.SUCCESS)
        settle()
        assertEquals("Service activated successfully", toast())
        // Reads launches from the add-money screen until none are left: a success page and a
        // return to the dashboard.
        assertEquals(setOf(PaymentSuccess::class.java.name, DashboardMainActivity::class.java.name), generateSequence { opened(screen) }.toSet())
        // The service is active while the wallet stays at its starting 5000.00, because UPI paid
        // the fee.
        assertEquals(listOf("activate", "5000.00"), listOf(Stand.user("1001").getJSONObject("activated").getString("aeps"), wallet()))
    }

    @Test
    fun aadhaarPayActivationByUpiOrFromTheWallet() {
        val (board, page) = page { getJSONObject("activated").put("adharpay", "inactivate") }
        page.tap(R.id.rl_aadharPay)
        assertEquals("inactivate", alert()!!.message)
        activate("₹99.00", listOf("Wallet", "UPI"), option = 1)
        val upi = shadowOf(board).nextStartedActivity
        assertEquals(AddMoneyActivity::class.java.name, upi.component!!.className)
        // The activation amount goes without the rupee sign, and the service type is the record's
        // key "adharpay", not the transaction name "aadharpay".
        assertEquals(listOf("99.00", "adharpay"), listOf(upi.getStringExtra("AMOUNT_FOR_ACTIVATION"), upi.getStringExtra("servicetype")))
        assertEquals("5000.00", wallet())

        page.tap(R.id.rl_aadharPay)
        activate("₹99.00", listOf("Wallet", "UPI"))
        // The wallet route charges the fee once: 5000.00 − 99.00 = 4901.00.
        assertEquals("4901.00", wallet())
        assertEquals("activate", Stand.user("1001").getJSONObject("activated").getString("adharpay"))
        assertEquals("aadharpay", aepsScreen(board))
    }

    @Test
    fun kycStepsComeBeforeTheAepsScreens() {
        // the first KYC done, the second not: its verification first (balance check goes on)
        val (board, page) = page { put("newaepskyc_status", "not-done") }
        // When only the newer KYC is not done, these four tiles send the user to verification,
        // while balance check still reaches its screen.
        listOf(R.id.rl_CashWithdraw, R.id.rl_miStatement, R.id.rl_CashDeposit, R.id.rl_kyc).forEach {
            page.tap(it)
            assertEquals(KycVerificationActivity::class.java.name, opened(board))
        }
        page.tap(R.id.rl_balCheck)
        assertEquals("balancecheck", aepsScreen(board))

        // no KYC: onboarding, asked first on the AEPS tiles
        val (again, fresh) = page {
            put("aeps_kyc_status", "Pending")
            put("newaepskyc_status", "pending")
        }
        // With both KYC statuses pending, every AEPS tile asks first and then goes to onboarding
        // after the alert is accepted.
        aepsTiles.keys.forEach {
            fresh.tap(it)
            assertEquals("Please Complete your Kyc", alert()!!.message)
            press()
            assertEquals(AepsOnboardActivity::class.java.name, opened(again))
        }
        // The KYC tile goes to onboarding without that alert.
        fresh.tap(R.id.rl_kyc)
        assertEquals(AepsOnboardActivity::class.java.name, opened(again))

        // the KYC tile tapped before the KYC is known: onboarding, as for no KYC
        val offline = Board.offline()
        tab(offline, 1).tap(R.id.rl_kyc)
        assertEquals(AepsOnboardActivity::class.java.name, opened(offline))
    }

    @Test
    fun switchedOffServicesAreDown() {
        // Switching off these three services turns every tile on this tab into a "Service is Down"
        // toast.
        val (board, page) = page { listOf("aeps", "adharpay", "cashdeposit").forEach { getJSONObject("services").put(it, "inactive") } }
        (aepsTiles.keys + R.id.rl_CashDepositOtp).forEach {
            page.tap(it)
            assertEquals("Service is Down", toast())
            // The toast record is reset so each tile's toast is checked on its own.
            ShadowToast.reset()
        }
        // No tile started any screen.
        assertNull(opened(board))
    }
}
