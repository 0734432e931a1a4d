/*
 * Drives each bill-payment screen end to end against Stand.backend. The retailer is logged in
 * afresh before every test and an operator is picked once its list has loaded. The form is filled
 * and the bill fetched, Pay in the bill dialog copies the due amount into the form, and Recharge,
 * the confirm dialog and the PIN complete the payment. fetchAndPay covers everything up to the
 * closing alert and leadsToReport everything after it, so each paying test calls them in that
 * order on the same activity. Every expected balance is 5000.00 less the bill, the retailer's
 * wallet after login.
 */
package com.obrirel.tiktik.recharge_services

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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

/** Each bill screen: pick the operator, fill the form, fetch the bill, pay it with the PIN, land on the report. */
@RunWith(RobolectricTestRunner::class)
class BillPaymentTest {
    /**
     * Login resets Stand first, so each test starts from the same wallet and the same stored
     * recharges.
     */
    @Before
    fun setUp() = RechargeKit.login()

    /** Fetches the bill (Pay in the bill dialog fills the amount) and pays it; returns the last dialog. */
    private fun fetchAndPay(activity: Activity, loaded: () -> Boolean, operator: String, customer: String, due: String, title: String, vararg fields: Pair<Int, String>): AlertDialog {
        // The loaded check must hold before the operator field is tapped, otherwise the sheet
        // would open with no row to pick.
        RechargeKit.pickOperator(activity, loaded, operator)
        RechargeKit.type(activity, *fields)
        activity.findViewById<TextView>(R.id.btnViewDetails).performClick()
        // Fetching is asynchronous; the bill dialog counts as shown only once it holds the
        // consumer name view.
        Stand.await { RechargeKit.latest()?.findViewById<TextView>(R.id.tvConsumerName) != null }
        val bill = RechargeKit.latest()!!
        assertEquals("Customer Name : $customer", bill.findViewById<TextView>(R.id.tvConsumerName).text.toString())
        // Pay in the bill dialog is the only step here that sets the amount, so the next assertion
        // checks that the due value was copied, for example 845.00 for the electricity bill.
        bill.findViewById<TextView>(R.id.btnPay).performClick()
        assertEquals(due, activity.findViewById<EditText>(R.id.etAmount).text.toString())
        activity.findViewById<TextView>(R.id.btnRecharge).performClick()
        RechargeKit.confirmWithPin("1234")
        // The closing alert's title differs by screen: the electricity screen ends with Recharge
        // Submitted!, the others with Request Status.
        return RechargeKit.awaitAlert(title)
    }

    /** OK leads to the recharge report, which lists the payment; the wallet was debited. */
    private fun leadsToReport(activity: Activity, number: String, wallet: String) {
        // Checked while the closing alert is still up, before OK leaves the screen.
        assertEquals(wallet, RechargeKit.wallet())
        // The record's mobileno field carries whatever account number the form was given, such as
        // a vehicle number for FASTag.
        val record = RechargeKit.records().last()
        assertEquals(listOf(number, "SUCCESS"), listOf(record.getString("mobileno"), record.getString("status")))
        RechargeKit.press()
        // OK must both start the recharge report and finish the payment screen.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AllRechargeReportsActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        val report = org.robolectric.Robolectric.buildActivity(AllRechargeReportsActivity::class.java, next).setup().get()
        val list = report.findViewById<RecyclerView>(R.id.rvRechargeReport)
        // The report loads asynchronously; its single row is tied to this payment by the txn_id.
        Stand.await { list.adapter!!.itemCount == 1 }
        assertTrue(record.getString("txn_id") in RechargeKit.texts(RechargeKit.rows(list)[0]))
    }

    @Test
    fun payElectricityBill() {
        val a = RechargeKit.start(ElectricityRechargeActivity::class.java)
        // The loaded check reads the screen's operator list, which fills once the operators
        // arrive.
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "BSES Rajdhani", "Anil Verma", "845.00",
            "Recharge Submitted!", R.id.etElectricityNumber to "100200300")
        assertEquals("Recharge Request Submitted", done.message())
        // 4155.00 is 5000.00 less the 845.00 bill.
        leadsToReport(a, "100200300", "4155.00")
    }

    @Test
    fun rechargeFastag() {
        val a = RechargeKit.start(FasTagRechargeActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "ICICI Bank FASTag", "Rakesh Gupta", "500.00",
            "Request Status", R.id.etPrepaidMobileNumber to "DL3CAB1234", R.id.etMobileNumber to "9876500001")
        // Only the start of the message is fixed; anything after the success phrase is not
        // checked.
        assertTrue(done.message().startsWith("Payment of Rs 500.00 to ICICI Bank FASTag for DL3CAB1234 is successful"))
        // 4500.00 is 5000.00 less 500.00.
        leadsToReport(a, "DL3CAB1234", "4500.00")
    }

    @Test
    fun payPipedGasBill() {
        val a = RechargeKit.start(GasPipelineActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Indraprastha Gas", "Meena Joshi", "620.00",
            "Request Status", R.id.etInsuranceNumber to "300400500", R.id.etMobileNumber to "9876500001")
        // 4380.00 is 5000.00 less 620.00.
        leadsToReport(a, "300400500", "4380.00")
    }

    @Test
    fun payWaterBill() {
        val a = RechargeKit.start(WaterPaymentActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Delhi Jal Board", "Suresh Yadav", "340.00",
            "Request Status", R.id.etConsumerNumber to "500600700", R.id.etMobileNumber to "9876500001")
        // 4660.00 is 5000.00 less 340.00.
        leadsToReport(a, "500600700", "4660.00")
    }

    @Test
    fun payInsurancePremium() {
        val a = RechargeKit.start(InsurancePaymentActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "LIC of India", "Pooja Sharma", "2450.00",
            "Request Status", R.id.etInsuranceNumber to "600700800", R.id.etMobileNumber to "9876500001")
        // 2550.00 is 5000.00 less the 2450.00 premium.
        leadsToReport(a, "600700800", "2550.00")
    }

    @Test
    fun bookAndPayLpgGas() {
        val a = RechargeKit.start(GasPaymentActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Indane Gas", "Kamla Devi", "903.00", "Request Status",
            R.id.etConsumerNumber to "400500600", R.id.et_person_name to "Kamla Devi", R.id.etMobileNumber to "9876500001", R.id.etDistributorId to "D42")
        // The distributor id typed into the form is stored on the record as optional_info.
        assertEquals("D42", RechargeKit.records().last().getString("optional_info"))
        // 4097.00 is 5000.00 less 903.00.
        leadsToReport(a, "400500600", "4097.00")
    }

    @Test
    fun repayLoan() {
        val a = RechargeKit.start(LoanRepaymentActivity::class.java)
        val done = fetchAndPay(a, { a.mobileRechargeModalArrayList.isNotEmpty() }, "Bajaj Finance", "Vikas Malhotra", "3150.00", "Request Status",
            R.id.etConsumerNumber to "700800900", R.id.et_person_name to "Vikas Malhotra", R.id.etMobileNumber to "9876500001")
        // 1850.00 is 5000.00 less 3150.00.
        leadsToReport(a, "700800900", "1850.00")
    }

    @Test
    fun tappingARecentElectricityPaymentFillsTheFormAndFetchesTheBill() {
        val a = RechargeKit.start(ElectricityRechargeActivity::class.java)
        val recent = a.findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth)
        // Stand's starting data already holds one recent payment for this screen, so the wait
        // expects a single row.
        Stand.await { recent.adapter?.itemCount == 1 }
        // The row is found by its operator name, not by its position.
        RechargeKit.row(recent, "BSES Rajdhani").performClick()
        assertEquals("100200300", a.findViewById<EditText>(R.id.etElectricityNumber).text.toString())
        // View Details is never tapped here: tapping the recent row alone must fetch the bill, and
        // the dialog shows the number the row filled in.
        Stand.await { RechargeKit.latest()?.findViewById<TextView>(R.id.tvConsumerName) != null }
        assertEquals("Consumer Number : 100200300", RechargeKit.latest()!!.findViewById<TextView>(R.id.tvConsumerNumber).text.toString())
    }

    @Test
    fun tappingARecentPipedGasPaymentFillsTheForm() {
        val a = RechargeKit.start(GasPipelineActivity::class.java)
        val recent = a.findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth)
        Stand.await { recent.adapter?.itemCount == 1 }
        // The recent row shows the last amount paid, and tapping it restores number, amount and
        // operator with no fetch step.
        assertTrue("Last Recharge: ₹620.00" in RechargeKit.texts(RechargeKit.rows(recent)[0]))
        RechargeKit.rows(recent)[0].performClick()
        assertEquals("300400500", a.findViewById<EditText>(R.id.etInsuranceNumber).text.toString())
        assertEquals("620.00", a.findViewById<EditText>(R.id.etAmount).text.toString())
        assertEquals("Indraprastha Gas", a.findViewById<TextView>(R.id.tvOperatorNameRec).text.toString())
    }
}
