/*
 * Checks the refusals around bill payments for user 1001, whom RechargeKit logs in before each
 * test: offline loading, form checks that stop before any backend call, a biller rejecting the
 * consumer number, a wrong PIN, a short wallet and a repeated payment. The water helper walks the
 * whole form: it picks the biller once the operator list has loaded, fills consumer number, mobile
 * and amount, taps recharge and confirms with PIN 1234. Outcomes are read from alert titles and
 * messages, the wallet and the recharge records the backend keeps.
 */
package com.obrirel.tiktik.recharge_services

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.recharge_services.RechargeKit.message
import com.obrirel.tiktik.recharge_services.RechargeKit.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The checks a bill payment rests on: the form's own, the biller's, the PIN, the balance, a repeat. */
@RunWith(RobolectricTestRunner::class)
class BillPaymentChecksTest {
    @Before
    fun setUp() = RechargeKit.login()

    private fun water(number: String, amount: String): WaterPaymentActivity {
        val a = RechargeKit.start(WaterPaymentActivity::class.java)
        // The lambda tells pickOperator when the operator list is ready to pick from.
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Delhi Jal Board")
        RechargeKit.type(a, R.id.etConsumerNumber to number, R.id.etMobileNumber to "9876500001", R.id.etAmount to amount)
        a.findViewById<TextView>(R.id.btnRecharge).performClick()
        RechargeKit.confirmWithPin("1234")
        return a
    }

    @Test
    fun offlineTheBillScreensAreNotLeftLoading() {
        shadowOf(RechargeKit.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (cls in listOf(ElectricityRechargeActivity::class.java, WaterPaymentActivity::class.java, GasPaymentActivity::class.java)) {
            // The class name is the assertion message, so a failure names the screen that was left
            // loading.
            assertNotEquals(cls.simpleName, View.VISIBLE, RechargeKit.start(cls).findViewById<View>(R.id.progress_bar).visibility)
        }
    }

    @Test
    fun anEmptyNumberOrNoOperatorIsRefusedBeforeAnyCall() {
        val a = RechargeKit.start(ElectricityRechargeActivity::class.java)
        Stand.await { a.mobileRechargeModalArrayList.isNotEmpty() }
        a.findViewById<TextView>(R.id.btnViewDetails).performClick()
        assertEquals("Invalid Electricity", a.findViewById<EditText>(R.id.etElectricityNumber).error.toString())
        RechargeKit.type(a, R.id.etElectricityNumber to "100200300", R.id.etAmount to "100")
        a.findViewById<TextView>(R.id.btnRecharge).performClick()
        // With a number but no operator picked, the recharge tap is refused on the operator label,
        // and latest() shows that no record was made.
        assertEquals("Invalid Operator", a.findViewById<TextView>(R.id.tvOperatorNameRec).error.toString())
        assertEquals(null, RechargeKit.latest())
        val lpg = RechargeKit.start(GasPaymentActivity::class.java)
        RechargeKit.pickOperator(lpg, { lpg.mobileRechargeModalArrayList.isNotEmpty() }, "Indane Gas")
        // A five-digit mobile number is refused, and none of these refusals may have called an
        // Info lookup or the PIN check.
        RechargeKit.type(lpg, R.id.etConsumerNumber to "400500600", R.id.etAmount to "903", R.id.et_person_name to "K", R.id.etMobileNumber to "98765")
        lpg.findViewById<TextView>(R.id.btnRecharge).performClick()
        assertEquals("Invalid Mobile Number", lpg.findViewById<EditText>(R.id.etMobileNumber).error.toString())
        assertFalse(Stand.backend.calls.any { it.contains("Info") || it.contains("verifyPin") })
    }

    @Test
    fun anUnknownConsumerNumberIsRefusedByTheBiller() {
        val a = RechargeKit.start(ElectricityRechargeActivity::class.java)
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "BSES Rajdhani")
        RechargeKit.type(a, R.id.etElectricityNumber to "123")
        a.findViewById<TextView>(R.id.btnViewDetails).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No bill found for consumer number 123", ShadowToast.getTextOfLatestToast())

        // The same number gets past the water bill's form and PIN but is refused by the biller;
        // the wallet stays at 5000.00 and a FAILED record is kept.
        water("123", "340")
        val failed = RechargeKit.awaitAlert("Attention!")
        assertEquals("Payment failed: Invalid consumer number", failed.message())
        assertEquals("5000.00", RechargeKit.wallet())
        assertEquals("FAILED", RechargeKit.records().last().getString("status"))
    }

    @Test
    fun aWrongPinStopsThePayment() {
        val a = RechargeKit.start(ElectricityRechargeActivity::class.java)
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "BSES Rajdhani")
        RechargeKit.type(a, R.id.etElectricityNumber to "100200300", R.id.etAmount to "845")
        a.findViewById<TextView>(R.id.btnRecharge).performClick()
        // 9999 is a wrong PIN, so the billpay call is never made and nothing is debited.
        RechargeKit.confirmWithPin("9999")
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast())
        assertFalse("/rechargeapi/billpay" in Stand.backend.calls)
        assertEquals("5000.00", RechargeKit.wallet())
    }

    @Test
    fun aBalanceShortOfTheAmountIsRefused() {
        // A wallet of 100.00 is short of the 340 bill, so the payment is refused and the wallet is
        // left unchanged.
        Stand.user("1001").put("wallet", "100.00")
        water("500600700", "340")
        assertEquals("Insufficient balance", RechargeKit.awaitAlert("Request Status").message())
        assertEquals("100.00", RechargeKit.wallet())
        assertEquals(2, RechargeKit.records().size)
    }

    @Test
    fun theSamePaymentTwiceIsRefused() {
        water("500600700", "340")
        RechargeKit.awaitAlert("Request Status")
        // A second identical payment right after the first is refused as a repeat, so only one 340
        // is debited: 5000.00 to 4660.00.
        water("500600700", "340")
        val refused = RechargeKit.awaitAlert("Attention!")
        assertEquals("The same recharge was made a moment ago", refused.message())
        assertEquals("4660.00", RechargeKit.wallet())
        assertEquals(3, RechargeKit.records().size)
    }
}
