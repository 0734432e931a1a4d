/*
 * Runs AEPS flows end to end under Robolectric. CashWithdrawalAcitvity takes the details and a
 * bank from a bottom-sheet picker, then starts MantraDeviceActivity, which asks an RD service for
 * a fingerprint through startActivityForResult. RdService builds that service's answer, and the
 * backend records the transaction. Tests either start at the form or build the device screen
 * directly from the extras the form would send. They then check the result dialog or toast against
 * balances in the backend's data, which setUp resets before logging the retailer in.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.aepsfinger.MantraDeviceActivity
import com.obrirel.tiktik.activities_aeps.cashwithdraw.CashWithdrawalAcitvity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.RdService

/** AEPS transactions: the details screen, the bank picker, the fingerprint capture and the result. */
@RunWith(RobolectricTestRunner::class)
class AepsBankingTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * The customer's Aadhaar number; its seeded account holds 15000.00, as the balance enquiry
     * shows.
     */
    private val customer = "234567890123"

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /**
     * Reads user 1001's balances directly from the backend data, so each check sees what the
     * server now holds.
     */
    private fun balance(key: String) = Stand.user("1001").getString(key)
    /**
     * first throws if no account has this Aadhaar number.
     */
    private fun account(aadhar: String) = Stand.backend.data.getJSONArray("aeps_accounts").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("aadhar_no") == aadhar }
    }
    /**
     * optJSONArray gives null while no transaction has been recorded, which the tests that expect
     * nothing to be sent check for.
     */
    private fun txns() = Stand.backend.data.optJSONArray("aeps_txns")

    /** CashWithdrawalAcitvity as the banking tiles start it. */
    private fun form(type: String, title: String): CashWithdrawalAcitvity {
        val extras = Bundle().apply { putString("transactionType", type); putString("transaction", title) }
        return Robolectric.buildActivity(CashWithdrawalAcitvity::class.java, Intent(context, CashWithdrawalAcitvity::class.java).putExtras(extras)).setup().get()
    }

    private fun fill(activity: Activity, aadhar: String, mobile: String, amount: String) {
        activity.findViewById<EditText>(R.id.etAepsAadharNo).setText(aadhar)
        activity.findViewById<EditText>(R.id.etAepsMobileNumber).setText(mobile)
        activity.findViewById<EditText>(R.id.etAepsAmount).setText(amount)
    }

    /** Opens the bank picker and taps the bank at this row. */
    private fun pickBank(activity: Activity, row: Int) {
        activity.findViewById<TextView>(R.id.tvSelectBank).performClick()
        Stand.await { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvBankList)
        // Robolectric does no layout pass by itself, so the list is measured and laid out by hand;
        // without this no view holder exists and the lookup below returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** MantraDeviceActivity as the form starts it. */
    private fun device(extras: Bundle): MantraDeviceActivity =
        Robolectric.buildActivity(MantraDeviceActivity::class.java, Intent(context, MantraDeviceActivity::class.java).putExtras(extras)).setup().get()

    /**
     * The default IIN is the one the form sends after row 0 is picked, as the withdrawal test
     * checks.
     */
    private fun extras(type: String, aadhar: String, amount: String, iin: String = "607094") = Bundle().apply {
        putString("flag", "aeps"); putString("cus_id", "1001"); putString("aadhar_no", aadhar)
        putString("nationalBankIdenticationNumber", iin); putString("mobile_no", "9123400001")
        putString("transactionType", type); putString("sendAmount", amount)
    }

    /** Asks for the capture, checks the intent sent to the RD service and hands back its answer. */
    private fun capture(activity: MantraDeviceActivity, fingerPlaced: Boolean = true): AlertDialog? {
        // Remembered so that a dialog left over from an earlier step is not taken as this
        // capture's result.
        val before = ShadowDialog.getLatestDialog()
        activity.findViewById<Button>(R.id.btnCapture).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RdService.CAPTURE, request.intent.action)
        assertEquals(RdService.PACKAGE, request.intent.`package`)
        // Hands the RD service's answer back through onActivityResult, as if the service had
        // returned it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, RdService.capture(request.intent, fingerPlaced))
        // A failed capture only shows a toast, so there is nothing to wait for.
        if (!fingerPlaced) return null
        // Any toast also ends the wait, because a refusal can come as a toast instead of a dialog;
        // in that case null is returned.
        Stand.await { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog } || ShadowToast.shownToastCount() > 0 }
        if (ShadowDialog.getLatestDialog() === before) return null
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun title(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun cashWithdrawalPaysOutAndCreditsTheRetailer() {
        val activity = form("cashwithdrawal", "Cash Withdrawal")
        assertEquals("Cash Withdrawal", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        fill(activity, customer, "9123400001", "500")
        pickBank(activity, 0)
        assertEquals("State Bank of India", activity.findViewById<TextView>(R.id.tvSelectBank).text.toString())
        activity.findViewById<Button>(R.id.btnSubmit).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(MantraDeviceActivity::class.java.name, sent.component!!.className)
        assertEquals("607094", sent.getStringExtra("nationalBankIdenticationNumber"))
        val dialog = capture(device(sent.extras!!))!!
        // The customer's account goes from 15000.00 to 14500.00 after the 500 withdrawal.
        assertEquals("Cash withdrawal of \u20B9 500.00 successful\nAccount balance: \u20B9 14500.00", message(dialog))
        assertEquals("2502.00", balance("aeps_balance")) // 2000 + 500 + commission 2
        assertEquals("14500.00", account(customer).getString("balance"))
        // The wallet is seeded at 25000.00, so the distributor's share here is 1.00.
        assertEquals("25001.00", Stand.user("2001").getString("wallet")) // the distributor's share
        assertEquals("successful", txns().getJSONObject(0).getString("status"))
    }

    @Test
    fun balanceEnquiryShowsTheBalanceAndMovesNothing() {
        val dialog = capture(device(extras("balancecheck", customer, "0")))!!
        assertEquals("Balance enquiry successful\nAccount balance: \u20B9 15000.00", message(dialog))
        // The balance stays at the seeded 2000.00, so an enquiry pays no commission.
        assertEquals("2000.00", balance("aeps_balance"))
    }

    @Test
    fun miniStatementListsTheLastEntries() {
        val text = message(capture(device(extras("ministatement", customer, "0")))!!)
        // The text is passed as assertTrue's message, so a failure prints the full statement.
        assertTrue(text, text.endsWith("2026-01-05  SALARY  Cr 12000.00\n2026-01-09  ATM WDL  Dr 2000.00"))
    }

    @Test
    fun aadhaarPayCreditsTheAadhaarPayBalanceLessTheCharge() {
        val dialog = capture(device(extras("aadharpay", customer, "1000")))!!
        assertEquals("Transaction Successful", title(dialog))
        assertTrue(message(dialog).startsWith("Aadhaar pay of \u20B9 1000.00 successful"))
        assertEquals("1996.00", balance("aadhar_balance"))
        // 15000.00 - 1000 = 14000.00, taken from the customer's account.
        assertEquals("14000.00", account(customer).getString("balance"))
    }

    @Test
    fun cashDepositDebitsTheRetailer() {
        // A deposit moves money the other way: 2000.00 - 1500 leaves the retailer 500.00, and the
        // customer rises to 16500.00. OK closes the result dialog before the checks.
        capture(device(extras("cashdeposit", customer, "1500")))!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("500.00", balance("aeps_balance"))
        assertEquals("16500.00", account(customer).getString("balance"))
    }

    @Test
    fun theFormRefusesBadDetailsBeforeTheDevice() {
        val activity = form("cashwithdrawal", "Cash Withdrawal")
        val submit = activity.findViewById<Button>(R.id.btnSubmit)
        // Each round corrects the field the previous one refused: an 11-digit Aadhaar, then a
        // 9-digit mobile, then no bank, then the amounts 0 and 99999999999.
        fill(activity, "12345678901", "9123400001", "500")
        submit.performClick()
        assertEquals("Invalid Aadhar Number", activity.findViewById<EditText>(R.id.etAepsAadharNo).error.toString())
        fill(activity, customer, "512340000", "500")
        submit.performClick()
        assertEquals("Invalid Mobile", activity.findViewById<EditText>(R.id.etAepsMobileNumber).error.toString())
        fill(activity, customer, "9123400001", "500")
        submit.performClick()
        assertEquals("Please Select Bank", activity.findViewById<TextView>(R.id.tvSelectBank).error.toString())
        pickBank(activity, 0)
        fill(activity, customer, "9123400001", "0")
        submit.performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAepsAmount).error.toString())
        // Cleared so that the next assertion sees a fresh error and not the one left from amount
        // 0.
        activity.findViewById<EditText>(R.id.etAepsAmount).error = null
        fill(activity, customer, "9123400001", "99999999999")
        submit.performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAepsAmount).error.toString())
        // None of the rounds reached the device screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theBankPickerSurvivesAnErrorPageOrNoNetwork() {
        val activity = form("cashwithdrawal", "Cash Withdrawal")
        activity.findViewById<TextView>(R.id.tvSelectBank).performClick()
        // An HTML page arrives in place of the bank list, handed straight to the activity's API
        // callback; the progress bar must not be left spinning.
        activity.onAPICallCompleteListner(null, "AEPS_BANKS", "<html>Service Unavailable</html>")
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        // With no active network, tapping the picker must not show the progress bar either.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<TextView>(R.id.tvSelectBank).performClick()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun aCancelledOrFailedCaptureSendsNothing() {
        val activity = device(extras("cashwithdrawal", customer, "500"))
        activity.findViewById<Button>(R.id.btnCapture).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // A cancelled capture comes back with no data at all.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Fingerprint capture cancelled", ShadowToast.getTextOfLatestToast())
        capture(activity, fingerPlaced = false)
        assertEquals("Capture failed: Capture timed out", ShadowToast.getTextOfLatestToast())
        // Only setUp's login reached the backend and no transaction was recorded, so neither
        // capture sent anything.
        assertEquals(listOf("/applogin/userLogin"), Stand.backend.calls)
        assertNull(txns())
    }

    @Test
    fun theBankOrTheBalanceRefuses() {
        // The same customer at a different IIN is not linked there, so the failure dialog is
        // shown.
        val unlinked = capture(device(extras("cashwithdrawal", customer, "500", iin = "607027")))!!
        assertEquals("Aadhaar number is not linked to Punjab National Bank", message(unlinked))
        assertEquals("Transaction Failed", title(unlinked))
        // An Aadhaar number linked at that IIN whose account cannot cover 900.
        val short = capture(device(extras("cashwithdrawal", "345678901234", "900", iin = "607027")))!!
        assertEquals("Insufficient funds in customer account", message(short))
        // Refused withdrawals pay the retailer no commission.
        assertEquals("2000.00", balance("aeps_balance"))
        // A 2500 deposit is more than the retailer's 2000.00, so it ends in a toast and capture
        // returns null.
        assertNull(capture(device(extras("cashdeposit", customer, "2500"))))
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals("15000.00", account(customer).getString("balance"))
    }
}
