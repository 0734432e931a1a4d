/*
 * Drives the home screen's first tab (index 0) on dashboards opened through Board.start(), with
 * lambdas that edit the user record or the backend's data before the screen loads. Most tiles just
 * start their recharge or bill screen. The DMT and micro-ATM tiles also depend on the record's
 * activated and services flags, the backend's admin_services, and the wallet that pays their
 * activation fee. Results are read from started intents, toasts, AppPrefs and the backend's user
 * record, which starts with a wallet of 5000.00.
 */
package com.obrirel.tiktik.dashboard_tab

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_bbps.bbps_new_activities.BbpsServicesActivity
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.bottomfragment.Board.activate
import com.obrirel.tiktik.bottomfragment.Board.alert
import com.obrirel.tiktik.bottomfragment.Board.message
import com.obrirel.tiktik.bottomfragment.Board.opened
import com.obrirel.tiktik.bottomfragment.Board.press
import com.obrirel.tiktik.bottomfragment.Board.start
import com.obrirel.tiktik.bottomfragment.Board.tab
import com.obrirel.tiktik.bottomfragment.Board.tap
import com.obrirel.tiktik.bottomfragment.Board.toast
import com.obrirel.tiktik.bottomfragment.Board.wallet
import com.obrirel.tiktik.dmt.DmtLoginActivity
import com.obrirel.tiktik.microatm.MicroAtmActivity
import com.obrirel.tiktik.recharge_services.DthRechargeActivity
import com.obrirel.tiktik.recharge_services.ElectricityRechargeActivity
import com.obrirel.tiktik.recharge_services.FasTagRechargeActivity
import com.obrirel.tiktik.recharge_services.GasPaymentActivity
import com.obrirel.tiktik.recharge_services.GasPipelineActivity
import com.obrirel.tiktik.recharge_services.InsurancePaymentActivity
import com.obrirel.tiktik.recharge_services.LandLineRechargeActivity
import com.obrirel.tiktik.recharge_services.LoanRepaymentActivity
import com.obrirel.tiktik.recharge_services.MobileRechargeActivity
import com.obrirel.tiktik.recharge_services.WaterPaymentActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home screen's Popular Services tab: each tile, and the DMT and micro-ATM activation paid from the wallet. */
@RunWith(RobolectricTestRunner::class)
class PopularServicesTest {
    /**
     * Reads the activation flag from the backend's user record, not from the screen, so the check
     * sees what the server stored.
     */
    private fun activated(service: String) = Stand.user("1001").getJSONObject("activated").getString(service)

    @Test
    fun eachTileOpensItsScreen() {
        // Micro ATM starts out inactive (see the activation test), so here it is marked active to
        // let its tile open directly.
        val board = start { getJSONObject("activated").put("microatm", "activate") }
        val page = tab(board, 0)
        mapOf(R.id.rl_mobileRecharge_Dash to MobileRechargeActivity::class.java, R.id.rl_dthRecharge_Dash to DthRechargeActivity::class.java,
            R.id.rl_landlineRecharge_Dash to LandLineRechargeActivity::class.java, R.id.rl_electricity to ElectricityRechargeActivity::class.java,
            R.id.rl_fasttag_Dash to FasTagRechargeActivity::class.java, R.id.rl_gas_Dash to GasPaymentActivity::class.java,
            R.id.rl_pipedgas to GasPipelineActivity::class.java, R.id.rl_water_Dash to WaterPaymentActivity::class.java,
            R.id.rl_insurance_Dash to InsurancePaymentActivity::class.java, R.id.rl_loanrepayment to LoanRepaymentActivity::class.java,
            R.id.rl_billPay_Dash to BbpsServicesActivity::class.java
        ).forEach { (tile, screen) ->
            page.tap(tile)
            assertEquals(screen.name, opened(board))
        }
        page.tap(R.id.rl_dmt_Dash)
        val dmt = shadowOf(board).nextStartedActivity
        assertEquals(DmtLoginActivity::class.java.name, dmt.component!!.className)
        // The DMT tile passes the api_name both as an extra and as a saved preference, and the DMT
        // screens use both.
        assertEquals("ICICI", dmt.getStringExtra("api_name"))
        assertEquals("ICICI", AppPrefs.getStringPref("api_name", context))

        page.tap(R.id.rl_microatm_Dash)
        val atm = shadowOf(board).nextStartedActivity
        assertEquals(MicroAtmActivity::class.java.name, atm.component!!.className)
        // Micro ATM is started with the customer id and the merchant login id and pin taken from
        // the user record.
        assertEquals(listOf("1001", "RAVI1001", "7391"),
            listOf("cus_id", "aeps_merchantLoginId", "aeps_merchantLoginPin").map { atm.getStringExtra(it) })
    }

    @Test
    fun eachBillTileOpensAScreenThatStays() {
        val board = start()
        val page = tab(board, 0)
        listOf(R.id.rl_electricity, R.id.rl_fasttag_Dash, R.id.rl_gas_Dash, R.id.rl_pipedgas, R.id.rl_water_Dash,
            R.id.rl_insurance_Dash, R.id.rl_loanrepayment).forEach { tile ->
            page.tap(tile)
            val intent = shadowOf(board).nextStartedActivity
            // Each bill screen is built from the intent the tile actually sent, found by class
            // name, so what is tested is that those extras are enough for the screen to stay open.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun microAtmActivationTakesItsFeeFromTheWallet() {
        val board = start()
        tab(board, 0).tap(R.id.rl_microatm_Dash)
        // With the default record, the micro-ATM tile asks for activation before anything opens.
        assertEquals("inactivate", alert()!!.message)
        activate("₹149.00", listOf("Wallet"))
        assertEquals("Service activated successfully", toast())
        // The wallet pays the fee: 5000.00 − 149.00 = 4851.00, and micro ATM then opens.
        assertEquals("4851.00", wallet())
        assertEquals("activate", activated("microatm"))
        assertEquals(MicroAtmActivity::class.java.name, opened(board))
    }

    @Test
    fun dmtActivationTakesItsFeeFromTheWallet() {
        val board = start { getJSONObject("activated").put("dmt", "inactivate") }
        tab(board, 0).tap(R.id.rl_dmt_Dash)
        assertEquals("inactivate", alert()!!.message)
        activate("₹499.00", listOf("Wallet"))
        assertEquals("Service activated successfully", toast())
        // 5000.00 − 499.00 = 4501.00 after the DMT fee.
        assertEquals("4501.00", wallet())
        assertEquals("activate", activated("dmt"))
        val dmt = shadowOf(board).nextStartedActivity
        // The DMT login screen started after activation picks up its api_name from that intent.
        assertEquals("ICICI", Robolectric.buildActivity(DmtLoginActivity::class.java, dmt).setup().get().api_name)
    }

    @Test
    fun tilesRefuseWhatTheServicesOrTheWalletDoNotAllow() {
        // Each case opens its own dashboard with one edit and expects the given toast and no
        // started screen.
        fun refused(tile: Int, message: String, change: JSONObject.() -> Unit) {
            val board = start(change)
            tab(board, 0).tap(tile)
            assertEquals(message, toast())
            assertNull(opened(board))
        }
        refused(R.id.rl_dmt_Dash, "Service Is Down") { getJSONObject("services").put("dmt", "inactive") }
        // This lambda edits the backend's admin switches instead of the user record, which gives a
        // different refusal than a user-level switch-off.
        refused(R.id.rl_dmt_Dash, "Service is Inactive by Admin") { Stand.backend.data.getJSONObject("admin_services").put("dmt", "inactive") }
        refused(R.id.rl_microatm_Dash, "Service is Inactive") { getJSONObject("services").put("microatm", "inactive") }
        // An activated micro ATM is still refused when the merchant login id is empty.
        refused(R.id.rl_microatm_Dash, "Micro ATM is not enabled for your account") {
            getJSONObject("activated").put("microatm", "activate")
            put("aeps_merchantLoginId", "")
        }

        // declining the activation asks nothing; a short wallet pays nothing
        val board = start { put("wallet", "100.00") }
        val page = tab(board, 0)
        page.tap(R.id.rl_microatm_Dash)
        press(AlertDialog.BUTTON_NEGATIVE)
        // Declining the activation never asks the backend for the fee.
        assertFalse("/aeps/getmicroatmserviceamt" in Stand.backend.calls)
        page.tap(R.id.rl_microatm_Dash)
        activate("₹149.00", listOf("Wallet"))
        // A short wallet is refused: the balance stays at 100.00 and the service stays inactive.
        assertEquals("Insufficient balance", toast())
        assertEquals("100.00", wallet())
        assertEquals("inactivate", activated("microatm"))
        assertNull(opened(board))

        // the DMT backend asked after the session ended: a refusal whose message is text, nothing opens
        val ended = start()
        val dmt = tab(ended, 0)
        // Tokens are forgotten after the tab has loaded, so only the DMT tile's own request meets
        // the ended session, and no screen opens.
        Stand.backend.forgetTokens(Stand.user("1001"))
        dmt.tap(R.id.rl_dmt_Dash)
        assertNull(opened(ended))
    }
}
