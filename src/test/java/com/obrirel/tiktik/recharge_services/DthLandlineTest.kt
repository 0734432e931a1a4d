/*
 * Covers the DTH and landline screens: a DTH recharge whose amount comes from the plans sheet and
 * which then reappears as a recent entry, the checks the plans button makes before calling
 * Dthinfo, a landline payment, and a landline number the backend rejects. Each test logs the
 * retailer in afresh. pay finishes a filled form through Recharge, the confirm dialog and the PIN,
 * and returns the message of the alert with the given title.
 */
package com.obrirel.tiktik.recharge_services

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.recharge_services.RechargeKit.message
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** DTH recharge with its plans, and the landline bill. */
@RunWith(RobolectricTestRunner::class)
class DthLandlineTest {
    @Before
    fun setUp() = RechargeKit.login()

    private fun pay(activity: android.app.Activity, title: String): String {
        activity.findViewById<TextView>(R.id.btnRecharge).performClick()
        RechargeKit.confirmWithPin("1234")
        return RechargeKit.awaitAlert(title).message()
    }

    @Test
    fun rechargeDthWithAPlanFromItsList() {
        val a = RechargeKit.start(DthRechargeActivity::class.java)
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Tata Play")
        RechargeKit.type(a, R.id.etDthNumber to "1023456789")
        a.findViewById<TextView>(R.id.tvBrowsePlans).performClick()
        // The plans sheet is filled asynchronously; it counts as ready once its list holds both
        // plans.
        Stand.await { RechargeKit.latest()?.findViewById<RecyclerView>(R.id.rvOffers)?.adapter?.itemCount == 2 }
        RechargeKit.row(RechargeKit.latest()!!.findViewById(R.id.rvOffers), "₹ 990").performClick()
        // The plan row reads ₹ 990 while the amount field gets the bare 990; the success message
        // then formats it as 990.00.
        assertEquals("990", a.findViewById<EditText>(R.id.etAmount).text.toString())
        assertTrue(pay(a, "Request Status").startsWith("Recharge of Rs 990.00 on 1023456789 is successful"))
        // 4039.70 is 29.70 above 5000.00 less 990, so the wallet also holds a credit on top of the
        // debit.
        assertEquals("4039.70", RechargeKit.wallet())
        RechargeKit.press()
        assertEquals(AllRechargeReportsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // A second start of the screen lists the recharge just made as its single recent entry,
        // and tapping it refills all three fields.
        val again = RechargeKit.start(DthRechargeActivity::class.java)
        val recent = again.findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth)
        Stand.await { recent.adapter?.itemCount == 1 }
        RechargeKit.rows(recent)[0].performClick()
        assertEquals(listOf("1023456789", "990.00", "Tata Play"),
            listOf(R.id.etDthNumber, R.id.etAmount, R.id.tvOperatorNameRec).map { again.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun dthPlansNeedTheSubscriberIdAndTheOperator() {
        val a = RechargeKit.start(DthRechargeActivity::class.java)
        a.findViewById<TextView>(R.id.tvBrowsePlans).performClick()
        // Without a subscriber ID the plans button stops at that field; with an ID but no operator
        // it stops at the operator field.
        assertEquals("Invalid Subscriber ID", a.findViewById<EditText>(R.id.etDthNumber).error.toString())
        RechargeKit.type(a, R.id.etDthNumber to "1023456789")
        a.findViewById<TextView>(R.id.tvBrowsePlans).performClick()
        assertEquals("Invalid Operator", a.findViewById<TextView>(R.id.tvOperatorNameRec).error.toString())
        // Neither refused tap may reach the plans endpoint.
        assertTrue(Stand.backend.calls.none { it == "/appapi/Dthinfo" })
    }

    @Test
    fun payALandlineBill() {
        val a = RechargeKit.start(LandLineRechargeActivity::class.java)
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "BSNL Landline")
        RechargeKit.type(a, R.id.etLandlineNumber to "01123456789", R.id.etAmount to "599")
        assertTrue(pay(a, "Request Status").startsWith("Payment of Rs 599.00 to BSNL Landline for 01123456789 is successful"))
        // 4401.00 is 5000.00 less 599.
        assertEquals("4401.00", RechargeKit.wallet())
        RechargeKit.press()
        assertEquals(AllRechargeReportsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnknownLandlineNumberFailsWithoutADebit() {
        val a = RechargeKit.start(LandLineRechargeActivity::class.java)
        a.findViewById<TextView>(R.id.btnRecharge).performClick()
        // An empty form is refused on the number field before any operator or amount check.
        assertEquals("Invalid Number", a.findViewById<EditText>(R.id.etLandlineNumber).error.toString())
        RechargeKit.pickOperator(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "BSNL Landline")
        RechargeKit.type(a, R.id.etLandlineNumber to "01199999999", R.id.etAmount to "599")
        // The backend answers this number with a failure shown under Attention!; the wallet stays
        // whole, but a FAILED record is still stored.
        assertEquals("Payment failed: Invalid consumer number", pay(a, "Attention!"))
        assertEquals("5000.00", RechargeKit.wallet())
        assertEquals("FAILED", RechargeKit.records().last().getString("status"))
    }
}
