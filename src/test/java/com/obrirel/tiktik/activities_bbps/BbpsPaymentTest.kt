/*
 * Walks BBPS bill payment through its screens with Robolectric against the Stand backend, which is
 * reset and logged in as the retailer before each test. Screens are chained by hand: follow waits
 * for the intent an activity starts, checks its target and builds that activity from it, so extras
 * pass on as they would in the app. recharge, fetchBill and confirm enter the flow at the biller,
 * fetch and confirmation steps. The tests then compare the views with the backend's stored
 * requests, transactions, call list and wallet. toastOnClick and offline drive the refusal and
 * no-network cases.
 */
package com.obrirel.tiktik.activities_bbps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_bbps.bbps_biller.BbpsBillerListActivity
import com.obrirel.tiktik.activities_bbps.bbps_new_activities.BbpsRechargeActivity
import com.obrirel.tiktik.activities_bbps.bbps_new_activities.BbpsServicesActivity
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.objects

@RunWith(RobolectricTestRunner::class)
class BbpsPaymentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /**
     * Returns the backend array under key as JSON objects. When the key is absent it gives an
     * empty list, so tests can assert on arrays that nothing has written yet.
     */
    private fun list(key: String) = Stand.backend.data.optJSONArray(key)?.objects() ?: emptyList()

    /**
     * first throws if no biller has that blr_id, which fails the test at once.
     */
    private fun biller(id: String) = list("bbps_billers").first { it.getString("blr_id") == id }

    /**
     * Typed shortcut for findViewById: the type the call site expects picks T, and the view is
     * cast to it.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** The activity that [from] started, checked to be [cls] and built with the intent it was sent. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // peek leaves the intent queued for the nextStartedActivity below. Taking it there
        // consumes it, so a later follow from the same activity sees the next start instead.
        Stand.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Building from the captured intent hands on every extra the source screen put in it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** BbpsRechargeActivity as the biller list starts it, once the biller's fields and the balance are in. */
    private fun recharge(billerId: String): BbpsRechargeActivity {
        // The extras are the biller id, plus the biller name and op_id looked up (twice) from that
        // biller's entry in the backend data.
        val intent = Intent(context, BbpsRechargeActivity::class.java).putExtra("biller_id", billerId)
            .putExtra("biller_name", biller(billerId).getString("blr_name")).putExtra("op_id", biller(billerId).getString("op_id"))
        val activity = Robolectric.buildActivity(BbpsRechargeActivity::class.java, intent).setup().get()
        // The biller's input fields and the wallet balance fill in after setup. The helper waits
        // for at least one field and a non-empty balance text before returning the activity.
        Stand.await { activity.view<LinearLayout>(R.id.id_child).childCount > 0 && activity.view<TextView>(R.id.tvWalletBalance).text.isNotEmpty() }
        return activity
    }

    /**
     * The index-th child of id_child; the cast fails the test if that child is not an EditText.
     */
    private fun field(activity: BbpsRechargeActivity, index: Int) = activity.view<LinearLayout>(R.id.id_child).getChildAt(index) as EditText

    private fun fetchBill(billerId: String, consumer: String): BbpsBillConfirmationActivity {
        val activity = recharge(billerId)
        field(activity, 0).setText(consumer)
        // On this screen cvRechargeDthBtn fetches the bill, and the confirmation screen must be
        // the next activity started.
        activity.view<View>(R.id.cvRechargeDthBtn).performClick()
        return follow(activity, BbpsBillConfirmationActivity::class.java)
    }

    /** BbpsBillConfirmationActivity as the biller screen starts it for a fetched bill of [amount] paise. */
    private fun confirm(exactness: String, amount: String, entered: String): BbpsBillConfirmationActivity {
        val intent = Intent(context, BbpsBillConfirmationActivity::class.java)
        // Every extra except the amounts, exactness and JSON ones is an empty string, so only the
        // amount, entered amount and exactness vary between tests.
        listOf("customerName", "dueDate", "billDate", "billNumber", "billerId", "billerName", "request_id", "mobile", "cus_id",
            "additionalInfo", "amountInfo", "op_id", "consumer_number").forEach { intent.putExtra(it, "") }
        // dataArray and billerResponse get an empty JSON array and object, the smallest values
        // that still parse.
        intent.putExtra("amount", amount).putExtra("enteredAmount", entered).putExtra("billerPaymentExactness", exactness)
            .putExtra("dataArray", "[]").putExtra("billerResponse", "{}")
        return Robolectric.buildActivity(BbpsBillConfirmationActivity::class.java, intent).setup().get()
    }

    /**
     * Clears the active network on the application's ConnectivityManager, so any check for a
     * connection finds none.
     */
    private fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** The toast that the click on [id] ends in. */
    private fun toastOnClick(activity: Activity, id: Int): String {
        // Clearing first keeps a toast left by an earlier step from ending the wait.
        ShadowToast.reset()
        activity.view<View>(id).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun pickCategoryThenBiller() {
        val services = Robolectric.buildActivity(BbpsServicesActivity::class.java).setup().get()
        services.view<View>(R.id.rl_electricity).performClick()
        // The electricity tile must start BbpsBillerListActivity, which is built from that intent.
        val billers = follow(services, BbpsBillerListActivity::class.java)
        val rv = billers.view<RecyclerView>(R.id.rvBillerList)
        Stand.await { rv.adapter != null }
        // The electricity category lists two billers in the backend data.
        assertEquals(2, rv.adapter!!.itemCount)

        billers.view<EditText>(R.id.etSearchMobName).setText("rural")
        // A RecyclerView creates view holders only once it has been measured and laid out. Without
        // these two calls, findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        // Typing rural narrows the list to one biller.
        assertEquals(1, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rural Electricity Board", row.findViewById<TextView>(R.id.tvBiller).text.toString())
        row.performClick()

        val recharge = follow(billers, BbpsRechargeActivity::class.java)
        assertEquals("Rural Electricity Board", recharge.view<TextView>(R.id.tvBillerName).text.toString())
        // Rural Electricity Board takes two parameters, and the wallet shows 5000.00.
        Stand.await { recharge.view<LinearLayout>(R.id.id_child).childCount == 2 && recharge.view<TextView>(R.id.tvWalletBalance).text.isNotEmpty() }
        assertEquals("\u20B9 5000.00", recharge.view<TextView>(R.id.tvWalletBalance).text.toString())
        assertEquals("Account Number", field(recharge, 0).hint.toString())
        assertEquals("Billing Unit", field(recharge, 1).hint.toString())
    }

    @Test
    fun fetchConfirmPayAndShareTheReceipt() {
        val confirm = fetchBill("ELEC0001", "12345678")
        // single fails unless the fetch stored exactly one bill request.
        val bill = list("bbps_requests").single().getJSONObject("bill")
        // billAmount is in paise, and integer division keeps only whole rupees: 45000 becomes 450.
        // The checks therefore assume a bill without paise.
        val rupees = bill.getString("billAmount").toInt() / 100
        // The confirmation shows the fetched amount in whole rupees, next to the fetched customer
        // name.
        assertEquals("\u20B9 $rupees", confirm.view<TextView>(R.id.tv_amount).text.toString())
        assertEquals(bill.getString("customerName"), confirm.view<TextView>(R.id.tv_cusName).text.toString())

        confirm.view<View>(R.id.btnPayBill).performClick()
        // Paying a fetched bill leads straight to the receipt and stores exactly one transaction.
        val receipt = follow(confirm, BillPaymentReceiptActivity::class.java)
        val txn = list("bbps_txns").single()
        assertEquals(txn.getString("txn_id"), receipt.view<TextView>(R.id.tvTransactionId).text.toString())
        assertEquals("Status: SUCCESS", receipt.view<TextView>(R.id.tvStatus).text.toString())
        assertEquals("\u20B9 $rupees", receipt.view<TextView>(R.id.tvAmount).text.toString())
        assertEquals("12345678", receipt.view<TextView>(R.id.tvConsumerNumber).text.toString())
        // the XML parts were read back at the stand-in
        assertEquals(bill.getString("customerName"), txn.getString("customer_name"))
        // The transaction keeps two additional-info entries under info, and the bill's amount in
        // paise under amount_info.
        assertEquals(2, txn.getJSONObject("additional_info").getJSONArray("info").length())
        assertEquals(bill.getString("billAmount"), txn.getJSONObject("amount_info").getString("amount"))
        // The wallet loses the bill's rupees from 5000: a 450 bill leaves 4550.00.
        assertEquals("${5000 - rupees}.00", Stand.user("1001").getString("wallet"))

        // the media store takes the receipt's picture, then the share sheet is asked for
        val image = ByteArrayOutputStream()
        // Registering a stream for this media URI makes writes to it land in image, so the share
        // check can measure them.
        shadowOf(receipt.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), image)
        receipt.view<View>(R.id.ivShareBtn).performClick()
        // A non-empty stream shows the receipt image was written before the share sheet was asked
        // for.
        assertTrue(image.size() > 0)
        val chooser = shadowOf(receipt).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent, which carries the JPEG by the same media URI
        // that was written.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertEquals("content://media/external/images/media/1", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun payABillerWithoutFetch() {
        val recharge = recharge("EDUC0001")
        field(recharge, 0).setText("STU1234")
        recharge.view<View>(R.id.cvRechargeDthBtn).performClick()
        // For this biller, the click on the biller screen leads to BillPaymentActivity instead of
        // the confirmation screen.
        val pay = follow(recharge, BillPaymentActivity::class.java)
        assertEquals("Green Valley School Fees", pay.view<TextView>(R.id.tvBillerName).text.toString())

        pay.view<EditText>(R.id.etAmount).setText("1500")
        pay.view<View>(R.id.btnPay).performClick()
        val receipt = follow(pay, BillPaymentReceiptActivity::class.java)
        // Paying here makes two calls in this order: a validation, then the pay request.
        assertEquals(listOf("/Bbps/billValidation", "/Bbps/billPayRequest"), Stand.backend.calls.takeLast(2))
        val txn = list("bbps_txns").single()
        assertEquals("1500.00", txn.getString("amount"))
        // The payment carries the request id that the validation stored, tying both to one
        // request.
        assertEquals(list("bbps_requests").single().getString("request_id"), txn.getString("request_id"))
        // 5000.00 less 1500 leaves 3500.00.
        assertEquals("3500.00", Stand.user("1001").getString("wallet"))
        assertEquals(txn.getString("txn_id"), receipt.view<TextView>(R.id.tvTransactionId).text.toString())
        assertEquals("STU1234", receipt.view<TextView>(R.id.tvConsumerNumber).text.toString())
    }

    @Test
    fun validateAndPayOnTheBillerScreen() {
        val recharge = recharge("FAST0001")
        // This biller shows a pay button on the biller screen itself, and validation and payment
        // both run from it.
        assertEquals(View.VISIBLE, recharge.view<View>(R.id.cvBillPayBtn).visibility)
        field(recharge, 0).setText("MH12AB1234")
        // Masking with TYPE_MASK_CLASS compares only the input class: this parameter takes text,
        // not just digits.
        assertEquals(InputType.TYPE_CLASS_TEXT, field(recharge, 0).inputType and InputType.TYPE_MASK_CLASS)
        recharge.view<EditText>(R.id.etAmount).setText("750")
        recharge.view<View>(R.id.cvBillPayBtn).performClick()
        val receipt = follow(recharge, BillPaymentReceiptActivity::class.java)
        assertEquals(listOf("/Bbps/billValidation", "/Bbps/billPayRequest"), Stand.backend.calls.takeLast(2))
        assertEquals("750.00", list("bbps_txns").single().getString("amount"))
        // 5000.00 less 750 leaves 4250.00.
        assertEquals("4250.00", Stand.user("1001").getString("wallet"))
        assertEquals("Status: SUCCESS", receipt.view<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun refusalsOfParametersAmountsAndBalance() {
        // an empty required parameter: no bill is fetched
        val recharge = recharge("ELEC0001")
        // The toast names the empty parameter, no screen is started and no bill request is stored.
        assertEquals("Please enter Consumer Number", toastOnClick(recharge, R.id.cvRechargeDthBtn))
        assertNull(shadowOf(recharge).nextStartedActivity)
        assertEquals(emptyList<JSONObject>(), list("bbps_requests"))

        // no amount, then one under the biller's minimum: nothing is paid
        val edu = recharge("EDUC0001")
        field(edu, 0).setText("STU1234")
        edu.view<View>(R.id.cvRechargeDthBtn).performClick()
        val pay = follow(edu, BillPaymentActivity::class.java)
        // The call count taken before the click shows that the empty amount is refused without any
        // backend call.
        val calls = Stand.backend.calls.size
        pay.view<View>(R.id.btnPay).performClick()
        assertEquals(context.getString(R.string.error_invalid_amount), pay.view<EditText>(R.id.etAmount).error.toString())
        assertEquals(calls, Stand.backend.calls.size)
        pay.view<EditText>(R.id.etAmount).setText("500")
        // 500 falls below the 1000.00 lower bound named in the toast, and no receipt is started.
        assertEquals("Amount should be between \u20B91000.00 and \u20B9100000.00", toastOnClick(pay, R.id.btnPay))
        assertNull(shadowOf(pay).nextStartedActivity)

        // a short balance: the fetched bill is not paid
        Stand.user("1001").put("wallet", "10.00")
        // The wallet was cut to 10.00 before this fetch, so the fetch still reaches the
        // confirmation screen and only the payment meets the short balance.
        val confirm = fetchBill("ELEC0001", "87654321")
        assertEquals("Insufficient balance", toastOnClick(confirm, R.id.btnPayBill))
        assertNull(shadowOf(confirm).nextStartedActivity)
        // The refusal leaves the wallet at 10.00 and stores no transaction.
        assertEquals("10.00", Stand.user("1001").getString("wallet"))
        assertEquals(emptyList<JSONObject>(), list("bbps_txns"))
    }

    @Test
    fun aPaidBillIsNotFetchedAgain() {
        val confirm = fetchBill("WATR0001", "556677")
        confirm.view<View>(R.id.btnPayBill).performClick()
        // After this payment, a second fetch for the same consumer number is refused with a toast
        // and starts nothing.
        follow(confirm, BillPaymentReceiptActivity::class.java)
        val again = recharge("WATR0001")
        field(again, 0).setText("556677")
        assertEquals("No bill is due for this consumer", toastOnClick(again, R.id.cvRechargeDthBtn))
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun amountsInPaiseAndAmountsLeftEmpty() {
        // 12345 paise shows as 123.45 rupees on both amount labels.
        val exact = confirm("Exact", "12345", "")
        assertEquals("\u20B9 123.45", exact.view<TextView>(R.id.tv_amount).text.toString())
        assertEquals("\u20B9 123.45", exact.view<TextView>(R.id.tvAmount).text.toString())
        // With Exact and above and no entered amount, paying is refused with the invalid amount
        // message.
        assertEquals(context.getString(R.string.error_invalid_amount), toastOnClick(confirm("Exact and above", "12300", ""), R.id.btnPayBill))

        val dth = recharge("DTH0001")
        field(dth, 0).setText("1234567890")
        val calls = Stand.backend.calls.size
        // The DTH biller's pay button rejects the empty amount before any call, so the backend
        // call count is unchanged.
        assertEquals(context.getString(R.string.error_invalid_amount), toastOnClick(dth, R.id.cvBillPayBtn))
        assertEquals(calls, Stand.backend.calls.size)
    }

    @Test
    fun offlineNoSpinnerStaysAndSearchingWaitsForTheList() {
        // The network is cleared before any screen is built, so every load and click below happens
        // offline.
        offline()
        val billers = Robolectric.buildActivity(BbpsBillerListActivity::class.java,
            Intent(context, BbpsBillerListActivity::class.java).putExtra("blr_category_name", "Electricity")).setup().get()
        billers.view<EditText>(R.id.etSearchMobName).setText("rural")
        // Each screen is started or clicked while offline, and afterwards all three are checked
        // for a hidden progress bar.
        val recharge = Robolectric.buildActivity(BbpsRechargeActivity::class.java, Intent(context, BbpsRechargeActivity::class.java).putExtra("biller_id", "DTH0001")).setup().get()
        val exact = confirm("Exact", "12300", "")
        exact.view<View>(R.id.btnPayBill).performClick()
        // The screen's toString serves as the assertion message, naming the screen that left its
        // progress bar visible.
        for (screen in listOf(billers, recharge, exact)) assertTrue(screen.toString(), screen.view<View>(R.id.progress_bar).visibility != View.VISIBLE)
    }

    @Test
    fun aReceiptTheMediaStoreRefusesIsNotShared() {
        // Only a status extra is passed, and unlike the share test, no output stream is registered
        // for the media URI.
        val receipt = Robolectric.buildActivity(BillPaymentReceiptActivity::class.java,
            Intent(context, BillPaymentReceiptActivity::class.java).putExtra("status", "Success")).setup().get()
        // The share click ends in this toast, and no share sheet is started.
        assertEquals("Unable to save the receipt image", toastOnClick(receipt, R.id.ivShareBtn))
        assertNull(shadowOf(receipt).nextStartedActivity)
    }
}
