/*
 * Runs money transfers end to end on the ICICI screen, DmtTransferFundsActivity, and the
 * BILLAVENUE screen, BillAvenueDmtFundTransferActivity. send calls Dmt.login, opens the transfer
 * screen from a payee row's Send money button, types an amount and presses transfer. confirm
 * accepts the confirmation dialog and types a PIN into the dialog that follows. done reads the
 * result dialog and checks that its OK starts the history. These helpers must run in this order,
 * since each one expects the dialog the previous step left showing.
 */
package com.obrirel.tiktik.dmt

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.dmt.Dmt.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DmtTransferTest {

    @Before
    fun setUp() {
        Stand.reset()
    }

    /** Opens the transfer screen from the payee row's "Send money", as the list does, and asks to send amount. */
    private fun <T : Activity> send(api: String, sender: String, payee: String, screen: Class<T>, amount: String): T {
        Dmt.login(api, sender)
        val list = Dmt.payees(api, sender)
        // Waits for both seeded payees, then presses Send money on the row with the given name.
        Dmt.loaded(list.findViewById(R.id.rvRecipeintList), 2).first { text(it, R.id.tvReciName) == payee }
            .findViewById<Button>(R.id.btnSendMoneyRecipient).performClick()
        val activity = Dmt.start(screen, shadowOf(list).nextStartedActivity)
        // The transfer screen must show the payee carried by the intent.
        assertEquals(payee, activity.findViewById<TextView>(R.id.tvRecipientName).text.toString())
        activity.findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText(amount)
        activity.findViewById<Button>(R.id.btnTransferFunds).performClick()
        return activity
    }

    /** Accepts the confirmation (its text is returned) and enters the PIN. */
    private fun confirm(pin: String): Pair<String, Dialog> {
        val confirmation = Dmt.nextDialog(null) as AlertDialog
        // The message is kept so tests can check the account number and charge it lists.
        val shown = Dmt.message(confirmation)
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The PIN dialog appears only after the confirmation is accepted.
        val pinDialog = Dmt.nextDialog(confirmation)
        pinDialog.findViewById<EditText>(R.id.etPin).setText(pin)
        pinDialog.findViewById<TextView>(R.id.tvConfirmPin).performClick()
        return shown to pinDialog
    }

    /** The result dialog's message; its OK opens the DMT history. */
    private fun done(activity: Activity, pinDialog: Dialog): String {
        val result = Dmt.nextDialog(pinDialog) as AlertDialog
        val message = Dmt.message(result)
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // OK starts the history screen; the test waits for that intent and checks its class.
        Stand.await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ViewDmtTransactionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        return message
    }

    @Test
    fun moneyIsSentToABeneficiaryOnIcici() {
        val activity = send("ICICI", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "1000")
        val (shown, pinDialog) = confirm("1234")
        // The charge on 1000 is 10.00, so the wallet falls to 5000 − 1000 − 10 = 3990.00, and the
        // stored transfer stays PENDING.
        assertTrue(shown, shown.contains("Account Number : 30012345678") && shown.contains("Charge : ₹ 10.00"))
        assertEquals("Transfer of ₹1000.00 to Anil Verma: PENDING", done(activity, pinDialog))
        assertEquals("3990.00", Dmt.wallet())
        val sent = Dmt.transfers().single()
        assertEquals(listOf("1000.00", "10.00", "30012345678", Dmt.ICICI_SENDER, "PENDING"),
            listOf("amount", "charge", "account_num", "mobile_no", "status").map { sent.getString(it) })
    }

    @Test
    fun moneyIsSentToARecipientOnBillAvenue() {
        val activity = send("BILLAVENUE", Dmt.AVENUE_SENDER, "Meena Joshi", BillAvenueDmtFundTransferActivity::class.java, "2000")
        val (shown, pinDialog) = confirm("1234")
        // BILLAVENUE charges 20.00 on 2000 and reports SUCCESS at once; the transfer is stored
        // with the recipient's code R1 instead of an account number.
        assertTrue(shown, shown.contains("Account Number : 50100123456789") && shown.contains("Charge : ₹ 20.00"))
        assertEquals("Transfer of ₹2000.00 to Meena Joshi: SUCCESS", done(activity, pinDialog))
        assertEquals("2985.00", Dmt.wallet())
        val sent = Dmt.transfers().single()
        assertEquals(listOf("2000.00", "20.00", "R1", Dmt.AVENUE_SENDER, "SUCCESS"),
            listOf("amount", "charge", "bene_code", "mobile_no", "status").map { sent.getString(it) })
    }

    @Test
    fun aWrongPinSendsNothing() {
        send("BILLAVENUE", Dmt.AVENUE_SENDER, "Meena Joshi", BillAvenueDmtFundTransferActivity::class.java, "1000")
        confirm("9999")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Invalid PIN" }
        Dmt.settle()
        // A wrong PIN stops before the BILLAVENUE transfer endpoint, so the wallet is untouched.
        assertFalse(Stand.backend.calls.contains("/Dmt_transaction/moneyTransferLessThan5000"))
        assertEquals("5000.00", Dmt.wallet())
    }

    @Test
    fun aShortBalanceIsRefused() {
        val activity = send("ICICI", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "1000")
        // The balance is cut to 500.00 after the confirmation is shown and before the PIN, so the
        // shortfall is found only at the transfer step.
        Stand.user("1001").put("wallet", "500.00")
        confirm("1234")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Insufficient balance" }
        // On refusal the amount field is cleared and no transfer is stored.
        assertEquals("", activity.findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString())
        assertEquals("500.00", Dmt.wallet())
        assertTrue(Dmt.transfers().isEmpty())
    }

    @Test
    fun iciciSendWorksAgainAfterACancelledConfirmationOrPinOrAWrongPin() {
        val activity = send("ICICI", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "1000")
        val button = activity.findViewById<Button>(R.id.btnTransferFunds)
        (Dmt.nextDialog(null) as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling the confirmation re-enables the transfer button.
        Stand.await { button.isEnabled }
        button.performClick()
        // Backing out of the confirmation also re-enables the button.
        Dmt.nextDialog().onBackPressed()
        Stand.await { button.isEnabled }
        button.performClick()
        val confirmation = Dmt.nextDialog() as AlertDialog
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Cancelling the PIN dialog re-enables the button at once, with no wait needed.
        Dmt.nextDialog(confirmation).findViewById<TextView>(R.id.tvDialogCancel).performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        confirm("9999")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Invalid PIN" }
        // A wrong PIN also leaves the button usable; a correct PIN then sends 1000 once, leaving
        // 3990.00.
        assertTrue(button.isEnabled)
        button.performClick()
        confirm("1234")
        Stand.await { Dmt.transfers().isNotEmpty() }
        assertEquals("3990.00", Dmt.wallet())
    }

    @Test
    fun anotherApiSendsTheConfirmedAmountAndAnEmptyPinKeepsTheDialog() {
        // An api_name other than ICICI or BILLAVENUE still gets the ICICI transfer screen here.
        val activity = send("OTHER", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "1000")
        val (_, pinDialog) = confirm("")
        // An empty PIN is not submitted, and the dialog stays open for a second try.
        assertTrue(pinDialog.isShowing)
        pinDialog.findViewById<EditText>(R.id.etPin).setText("1234")
        pinDialog.findViewById<TextView>(R.id.tvConfirmPin).performClick()
        // Editing the amount after confirming does not change what is sent: the result still
        // reports ₹1000.00, as it does for BILLAVENUE below.
        activity.findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("4000")
        assertEquals("Transfer of ₹1000.00 to Anil Verma: PENDING", done(activity, pinDialog))

        val avenue = send("BILLAVENUE", Dmt.AVENUE_SENDER, "Meena Joshi", BillAvenueDmtFundTransferActivity::class.java, "2000")
        val (_, avenuePin) = confirm("1234")
        avenue.findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("3000")
        assertEquals("Transfer of ₹2000.00 to Meena Joshi: SUCCESS", done(avenue, avenuePin))
    }

    @Test
    fun offlineTheTransferAndHistoryScreensDoNotStayLoading() {
        // With an empty amount, both screens are left ready for the offline attempts.
        val icici = send("ICICI", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "")
        val avenue = send("BILLAVENUE", Dmt.AVENUE_SENDER, "Meena Joshi", BillAvenueDmtFundTransferActivity::class.java, "")
        // Clearing the active network makes the device appear offline.
        shadowOf(Dmt.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (activity in listOf(icici, avenue)) {
            activity.findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("1000")
            activity.findViewById<Button>(R.id.btnTransferFunds).performClick()
            // Offline, pressing transfer must not leave the progress bar showing, and the ICICI
            // button stays enabled.
            assertTrue(activity.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE)
        }
        assertTrue(icici.findViewById<Button>(R.id.btnTransferFunds).isEnabled)
        val history = Dmt.start(ViewDmtTransactionActivity::class.java)
        // settle(50) gives the history screen's load time to fail before the progress bar is
        // checked.
        Dmt.settle(50)
        assertTrue(history.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE)
    }

    @Test
    fun anAmountOverTheLimitIsRefusedOnEitherBackend() {
        val icici = send("ICICI", Dmt.ICICI_SENDER, "Anil Verma", DmtTransferFundsActivity::class.java, "6000")
        // ICICI refuses 6000 on the field itself, before any charge is asked for.
        assertEquals("Amount should be in between 0-5000", icici.findViewById<EditText>(R.id.etdmtTransferFundsAmount).error.toString())
        assertFalse(Stand.backend.calls.contains("/Dmt_transaction/getCharge"))

        send("BILLAVENUE", Dmt.AVENUE_SENDER, "Meena Joshi", BillAvenueDmtFundTransferActivity::class.java, "6000")
        // BILLAVENUE lets 6000 through to confirmation and PIN, then refuses it with a toast
        // worded differently, and no money moves.
        confirm("1234")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Amount should be between 1 and 5000" }
        assertEquals("5000.00", Dmt.wallet())
        assertTrue(Dmt.transfers().isEmpty())
    }
}
