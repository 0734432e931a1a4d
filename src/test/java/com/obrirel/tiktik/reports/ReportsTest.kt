/*
 * Checks the report screens against data placed directly in Stand.backend. Each test resets Stand,
 * seeds lists with record or wallet movements with credit and debit, and logs in as the retailer
 * or the distributor. It then opens a screen and reads its rows as visible texts joined by a bar.
 * Logging in clears the recorded backend calls, so call assertions see only what the screen itself
 * requested. Date reports first answer for today; inMarch then chooses the month range and waits
 * for a second answer, so the rows read afterwards are the filtered ones. Seeded rows for other
 * users or outside the range show what each filter keeps out.
 */
package com.obrirel.tiktik.reports

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.AEPSLedgerActivity
import com.obrirel.tiktik.adapters_recyclerview.BookOrderHistoryAdapter
import com.obrirel.tiktik.activities_aeps.AepsCommissionActivity
import com.obrirel.tiktik.activities_aeps.AepsCommissionSlabActivity
import com.obrirel.tiktik.activities_aeps.aepshistory.AadharpayReportActivity
import com.obrirel.tiktik.activities_aeps.aepshistory.AepsHistoryActivity
import com.obrirel.tiktik.dmt.ViewDmtTransactionActivity
import com.obrirel.tiktik.fund_services.SettlementActivity
import com.obrirel.tiktik.offersbuy.PurchaseHistoryReceipt
import com.obrirel.tiktik.payout.PayoutHistoryActivity
import com.obrirel.tiktik.reports.ReportScreens.answered
import com.obrirel.tiktik.reports.ReportScreens.between
import com.obrirel.tiktik.reports.ReportScreens.rows
import com.obrirel.tiktik.reports.ReportScreens.start
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.BookOrderReportActivity
import com.obrirel.tiktik.reports.recharge_reports.CommisionReportActivity
import com.obrirel.tiktik.reports.recharge_reports.CommissionSlabActivity
import com.obrirel.tiktik.reports.recharge_reports.DisputeReportHistoryActivity
import com.obrirel.tiktik.reports.recharge_reports.FundRecieveReportActivity
import com.obrirel.tiktik.reports.recharge_reports.FundRequestReportActivity
import com.obrirel.tiktik.reports.recharge_reports.FundTransferReportActivity
import com.obrirel.tiktik.reports.recharge_reports.LedgerReportActivity
import com.obrirel.tiktik.reports.recharge_reports.PurchaseHistoryActivity
import com.obrirel.tiktik.reports.recharge_reports.SpecificRechargeHistoryActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Day, month and year triples as between and pickDate take them, with the month counted from
     * one.
     */
    private val march = Triple(1, 3, 2024) to Triple(31, 3, 2024)

    @Before
    fun setUp() {
        Stand.reset()
    }

    /**
     * Clearing after login leaves only the calls made by screens opened later.
     */
    private fun retailer() = Stand.login(context, "9876500001", "ravi@123").also { Stand.backend.calls.clear() }
    private fun distributor() = Stand.login(context, "9876500002", "sunita@123").also { Stand.backend.calls.clear() }

    /** Records a list that another area keeps at the stand-in. */
    private fun record(key: String, vararg records: String) {
        // Replaces the whole list under that key with the given JSON objects.
        Stand.backend.data.put(key, JSONArray(records.map { JSONObject(it) }))
    }

    /**
     * Every seeded recharge is Airtel for 199.00 at ten in the morning with fixed retailer,
     * distributor and master shares, so tests vary only the id, owner, day, number and status.
     */
    private fun recharge(id: String, cus: String, date: String, mobile: String, status: String) =
        """{"txn_id":"$id","cus_id":"$cus","reqdate":"$date 10:00:00","operatorname":"Airtel","mobileno":"$mobile","amount":"199.00",
           "status":"$status","retailer":"4.98","distributor":"1.00","master":"0.50"}"""

    /**
     * Defaults to the list id most report screens use; the order screens pass their own.
     */
    private fun list(activity: android.app.Activity, id: Int = R.id.rvReport) = rows(activity.findViewById<RecyclerView>(id))

    /** Opens a date report, waits for today's answer, asks for March 2024 and waits again. */
    private fun inMarch(screen: Class<out android.app.Activity>): List<String> {
        val activity = start(screen)
        // Waiting once before choosing dates keeps the opening answer from being taken for the
        // range's answer.
        answered(activity)
        between(activity, march.first, march.second)
        answered(activity)
        return list(activity)
    }

    @Test
    fun hubOpensEachReport() {
        retailer()
        val hub = start(ReportsActivity::class.java)
        val links = hub.findViewById<LinearLayout>(R.id.llReports)
        // Each link is clicked in layout order and the activity it starts is taken at once, so the
        // expected list also fixes the order of the links.
        val opened = (0 until links.childCount).map {
            links.getChildAt(it).performClick()
            shadowOf(hub).nextStartedActivity.component!!.className
        }
        assertEquals(
            listOf(AllRechargeReportsActivity::class, SpecificRechargeHistoryActivity::class, CommisionReportActivity::class, CommissionSlabActivity::class,
                FundRecieveReportActivity::class, FundRequestReportActivity::class, FundTransferReportActivity::class,
                UpiCollectionReportActivity::class, SettlementActivity::class, ViewDmtTransactionActivity::class, PayoutHistoryActivity::class, LedgerReportActivity::class,
                DisputeReportHistoryActivity::class, PurchaseHistoryActivity::class, BookOrderReportActivity::class,
                AepsHistoryActivity::class, AEPSLedgerActivity::class, AadharpayReportActivity::class, AepsCommissionActivity::class,
                AepsCommissionSlabActivity::class).map { it.java.name },
            opened
        )
        // Index 11 is the twelfth link, the one that opened LedgerReportActivity above.
        assertEquals("Ledger Report", (links.getChildAt(11) as TextView).text.toString())
    }

    @Test
    fun ledgerListsTodaysWalletMovements() {
        retailer()
        val ravi = Stand.user("1001")
        Stand.backend.debit(ravi, "wallet", BigDecimal("150"), "Recharge of 9876512345")
        Stand.backend.credit(ravi, "wallet", BigDecimal("500"), "Fund received from Sunita Sharma")
        // This debit is on aeps_balance, not the wallet, which is why the ledger shows two rows.
        Stand.backend.debit(ravi, "aeps_balance", BigDecimal("10"), "AEPS charge")
        val activity = start(LedgerReportActivity::class.java)
        answered(activity)
        val rows = list(activity)
        assertEquals(2, rows.size)
        val today = Stand.backend.today()
        // Opening 5000.00 less the 150.00 debit gives the closing 4850.00; the time and the
        // L-prefixed number vary, so they are matched loosely.
        assertTrue(rows[0], rows[0].matches(Regex("Recharge of 9876512345\\|- ₹ 150\\.00\\|$today .*\\|Txn Id: L\\d+\\nOpening Balance: ₹ 5000\\.00\\nClosing Balance: ₹ 4850\\.00")))
        // The credit follows in the order it was made.
        assertTrue(rows[1], rows[1].startsWith("Fund received from Sunita Sharma|+ ₹ 500.00|"))
    }

    @Test
    fun reportsListOnlyTheEntriesBetweenTheDatesChosen() {
        retailer()
        val ravi = Stand.user("1001")
        Stand.backend.credit(ravi, "wallet", BigDecimal("500"), "Fund received from Sunita Sharma")
        Stand.backend.debit(ravi, "wallet", BigDecimal("99"), "Recharge of 9876512345")
        Stand.backend.credit(ravi, "wallet", BigDecimal("300"), "Fund received in April")
        val ledger = Stand.backend.data.getJSONArray("ledger")
        // The three entries made above are taken as the first three in the ledger, in call order,
        // and redated: two inside the chosen range and one just after it.
        listOf("2024-03-10 09:00:00", "2024-03-31 23:00:00", "2024-04-01 08:00:00").forEachIndexed { i, date -> ledger.getJSONObject(i).put("date", date) }

        // The ledger keeps both in-range movements; the fund-received report keeps only the
        // credit, dropping the debit and the later credit.
        assertEquals(listOf("Fund received from Sunita Sharma", "Recharge of 9876512345"), inMarch(LedgerReportActivity::class.java).map { it.substringBefore("|") })
        assertEquals(listOf("Fund received from Sunita Sharma"), inMarch(FundRecieveReportActivity::class.java).map { it.substringBefore("|") })
    }

    @Test
    fun datesInTheWrongOrderAreRefused() {
        retailer()
        val activity = start(LedgerReportActivity::class.java)
        answered(activity)
        between(activity, Triple(10, 3, 2024), Triple(1, 3, 2024))
        Stand.await { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Invalid date", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // The only call is the one the screen made on opening, so the reversed range never reached
        // the backend.
        assertEquals(listOf("/appapi/ledgerfromto"), Stand.backend.calls)
    }

    @Test
    fun noEntriesInTheRangeIsSaid() {
        retailer()
        // The credit is dated today, outside the chosen month, so the range holds nothing.
        Stand.backend.credit(Stand.user("1001"), "wallet", BigDecimal("500"), "Fund received today")
        val rows = inMarch(FundRecieveReportActivity::class.java)
        assertEquals(emptyList<String>(), rows)
        assertEquals("No records found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fundRequestReportListsMyRequests() {
        retailer()
        record("fund_requests",
            """{"req_id":"R1","cus_id":"1001","date":"2024-03-05 11:00:00","amount":"2000.00","pay_mode":"IMPS","bank":"SBI","ref_no":"UTR1","status":"pending"}""",
            """{"req_id":"R2","cus_id":"2001","date":"2024-03-06 11:00:00","amount":"9000.00","pay_mode":"NEFT","bank":"HDFC","ref_no":"UTR2","status":"approved"}""",
            """{"req_id":"R3","cus_id":"1001","date":"2024-04-05 11:00:00","amount":"100.00","pay_mode":"UPI","bank":"SBI","ref_no":"UTR3","status":"pending"}""")
        // R2 belongs to another user and R3 falls outside the range, leaving only R1.
        assertEquals(listOf("IMPS SBI|₹ 2000.00|2024-03-05 11:00:00|Request Id: R1\nReference No: UTR1\nStatus: pending"),
            inMarch(FundRequestReportActivity::class.java))
    }

    @Test
    fun commissionReportShowsWhatEachUserEarned() {
        record("recharges", recharge("T1", "1001", "2024-03-05", "9876512345", "SUCCESS"),
            recharge("T2", "1001", "2024-03-06", "9876512345", "FAILED"), recharge("T3", "1001", "2024-04-06", "9876512345", "SUCCESS"))
        retailer()
        // T2 failed and T3 is outside the range, so only T1 counts; the retailer sees their own
        // 4.98 share and the retailer's name.
        assertEquals(listOf("Airtel 9876512345|₹ 4.98|2024-03-05 10:00:00|Txn Id: T1\nRecharge Amount: ₹ 199.00\nName: Ravi Kumar"),
            inMarch(CommisionReportActivity::class.java))
        distributor()
        // The distributor sees the same recharge with their own 1.00 share.
        assertEquals(listOf("₹ 1.00"), inMarch(CommisionReportActivity::class.java).map { it.split("|")[1] })
    }

    @Test
    fun commissionSlabListsTheSlabsWithTheUsersOwnCommission() {
        distributor()
        val activity = start(CommissionSlabActivity::class.java)
        answered(activity)
        val rows = list(activity)
        assertEquals(3, rows.size)
        // The row gives the operator with its code, the user's own rate (here the distributor's
        // 0.50 %), the service, then the rate of each level and the TDS.
        assertEquals("Airtel (AT)|0.50 %|Mobile|Retailer: 2.50 %\nDistributor: 0.50 %\nMaster: 0.25 %\nTDS: 5 %", rows[0])
    }

    @Test
    fun disputeHistoryShowsTheRetailersDisputesToTheirDistributor() {
        record("disputes",
            """{"t_id":"D1","cus_id":"1001","ticket_date":"2024-03-08 12:00:00","issue":"Recharge not received","message":"Under review",
                "mobileno":"9876512345","rec_id":"T1","dispute_status":"disputed","status":"open"}""",
            """{"t_id":"D2","cus_id":"1001","ticket_date":"2024-05-08 12:00:00","issue":"Late","message":"","mobileno":"9876512345",
                "rec_id":"T9","dispute_status":"disputed","status":"open"}""")
        distributor()
        // D2 is outside the range; the distributor's row ends with the name of the retailer who
        // raised the dispute.
        assertEquals(listOf("D1|T1|2024-03-08 12:00:00|Recharge not received|Under review|Mobile : 9876512345|disputed|Status: open|Retailer Name: Ravi Kumar"),
            inMarch(DisputeReportHistoryActivity::class.java))
        retailer()
        // The retailer's own row ends at the status, with no retailer name after it.
        assertEquals(listOf("Status: open"), inMarch(DisputeReportHistoryActivity::class.java).map { it.substringAfterLast("|") })
    }

    @Test
    fun specificRechargeHistoryByMobileAndByDate() {
        record("recharges", recharge("T1", "1001", "2024-03-05", "9876512345", "SUCCESS"),
            recharge("T2", "1001", "2024-04-06", "9876512345", "FAILED"), recharge("T3", "1001", "2024-03-07", "9988776655", "SUCCESS"),
            recharge("T4", "2001", "2024-03-07", "9876512345", "SUCCESS"))
        retailer()
        val activity = start(SpecificRechargeHistoryActivity::class.java)
        answered(activity)
        activity.findViewById<EditText>(R.id.etSearchMobile).setText("9876512345")
        activity.findViewById<View>(R.id.btnSearch).performClick()
        answered(activity)
        // A mobile search returns T1 and T2 whatever their date or status; T3 has another number
        // and T4 belongs to another user.
        assertEquals(listOf("T1", "T2"), list(activity).map { it.substringAfter("Txn Id: ").substringBefore("\n") })
        between(activity, march.first, march.second)
        answered(activity)
        // The date range then stands alone, without the mobile filter: T1 and T3 are in range and
        // T2 is not. Only the first row is compared in full.
        assertEquals(listOf("Airtel 9876512345|₹ 199.00|2024-03-05 10:00:00|Txn Id: T1\nStatus: SUCCESS\nName: Ravi Kumar", "T3"),
            list(activity).mapIndexed { i, row -> if (i == 0) row else row.substringAfter("Txn Id: ").substringBefore("\n") })
    }

    @Test
    fun anInvalidMobileIsNotSearched() {
        retailer()
        val activity = start(SpecificRechargeHistoryActivity::class.java)
        answered(activity)
        val field = activity.findViewById<EditText>(R.id.etSearchMobile)
        field.setText("12345")
        activity.findViewById<View>(R.id.btnSearch).performClick()
        // A five-digit number is refused on the field itself.
        assertEquals("Please Enter Valid Mobile", field.error.toString())
        // Only the opening call by date was made; the search never ran.
        assertEquals(listOf("/appapi/rechargehistorybydate"), Stand.backend.calls)
    }

    @Test
    fun purchaseHistoryOpensItsReceipt() {
        record("purchases",
            """{"cus_id":"1001","product_name":"Card Swipe Machine","product_image":"","product_description":"POS",
                "purchase_date":"2024-03-02","purchase_status":"dispatched","delivery_date":"2024-03-09","delivery_address":"12 Market Road",
                "amount":"1499.00","quantity":"1"}""",
            """{"cus_id":"2001","product_name":"Printer","purchase_date":"2024-03-03","purchase_status":"pending","amount":"900.00","quantity":"2"}""")
        retailer()
        val activity = start(PurchaseHistoryActivity::class.java)
        answered(activity)
        val history = activity.findViewById<RecyclerView>(R.id.rvBookOrderHistory)
        // Only the retailer's own purchase is listed.
        assertEquals(listOf("Product:- Card Swipe Machine|Booking Date:- 2024-03-02|Status:- dispatched"), rows(history))

        // The row is made and bound outside the list, and its click starts the receipt for that
        // purchase.
        ReportScreens.holder(history, 0).itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PurchaseHistoryReceipt::class.java.name, intent.component!!.className)
        val receipt = Robolectric.buildActivity(PurchaseHistoryReceipt::class.java, intent).setup().get()
        // The receipt shows the purchase's fields as sent, with amount and quantity unformatted.
        assertEquals(listOf("Card Swipe Machine", "2024-03-02", "dispatched", "1499.00", "1"),
            listOf(R.id.tvProductName, R.id.tvBookingDate, R.id.tvStatus, R.id.tvBalanceAmount, R.id.tvQuantity).map {
                receipt.findViewById<TextView>(it).text.toString()
            })
    }

    @Test
    fun bookOrderHistoryListsMyOrders() {
        record("book_orders",
            """{"bookNotificationOrderId":"B1","cus_id":"1001","description":"Festival banner","order_date":"2024-03-01",
                "order_image":"","order_satus":"approved","delivery_date":"2024-03-05"}""",
            """{"bookNotificationOrderId":"B2","cus_id":"1001","description":"Standee","order_date":"2024-03-02",
                "order_image":"","order_satus":"pending","delivery_date":""}""")
        retailer()
        val activity = start(BookOrderReportActivity::class.java)
        answered(activity)
        // The pending order has an empty delivery date, so its row shows no delivery part.
        assertEquals(listOf("Festival banner|Booking Date:- 2024-03-01|Status:- approved|Delivery Date:- 2024-03-05",
            "Standee|Booking Date:- 2024-03-02|Status:- pending"), list(activity, R.id.rvBookOrderHistory))
        // a row that showed the approved order, bound again to the pending one as the list scrolls
        val history = activity.findViewById<RecyclerView>(R.id.rvBookOrderHistory)
        // ReportScreens.holder binds position 0, the approved order with a delivery date, before
        // the adapter rebinds the same holder.
        val row = ReportScreens.holder(history, 0) as BookOrderHistoryAdapter.ViewHolder
        (history.adapter as BookOrderHistoryAdapter).onBindViewHolder(row, 1)
        // The delivery date must be hidden again rather than left showing the earlier order's
        // date.
        assertEquals(View.GONE, row.tvDeliveryDate.visibility)
    }
}
