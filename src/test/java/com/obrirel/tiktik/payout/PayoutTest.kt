/*
 * Exercises the payout screens for user 1001 against the backend held by Stand: a bank payout
 * confirmed with a PIN and listed in history, changing the bank and the settlement switch,
 * refusals, offline behaviour, payout to the main wallet and moving the Aadhaar Pay balance. The
 * helpers share one pattern: payout opens PayoutActivity and waits for its account number, alert
 * waits for a showing AlertDialog with a given title, enterPin fills the PIN dialog, and toast
 * reads the latest toast and then clears it. The user starts with 2000.00 AEPS balance and 5000.00
 * in the wallet.
 */
package com.obrirel.tiktik.payout

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * These are getters, so each read sees the backend's current data after the reset and after
     * whatever the screen has sent.
     */
    private val me get() = Stand.user("1001")
    private val account get() = Stand.backend.data.getJSONObject("payout_accounts").getJSONObject("1001")

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    private fun payout(): PayoutActivity {
        val activity = Robolectric.buildActivity(PayoutActivity::class.java, Intent(context, PayoutActivity::class.java)).setup().get()
        // The account number field is filled from the backend, so a non-empty field means the
        // payout details have loaded.
        Stand.await { activity.findViewById<EditText>(R.id.etAepsAccntNo).text.isNotEmpty() }
        return activity
    }

    private fun alert(title: String): AlertDialog {
        // Waits until the latest dialog is a showing AlertDialog with the wanted title; an earlier
        // dialog with another title does not count.
        Stand.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.findViewById<TextView>(R.id.alertTitle)?.text == title } == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun enterPin(pin: String) {
        // Waits for a dialog holding the PIN field, since that dialog appears only after the
        // confirm button.
        Stand.await { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etPin) != null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPin).setText(pin)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).performClick()
    }

    private fun toast(): String {
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        // The reset after reading makes the next toast() wait for a new toast instead of returning
        // this one again.
        return ShadowToast.getTextOfLatestToast().toString().also { ShadowToast.reset() }
    }

    @Test
    fun payoutToTheBankOnFileIsListedInHistory() {
        val activity = payout()
        activity.findViewById<RadioButton>(R.id.rbPayoutToBank).performClick()
        Stand.await { activity.findViewById<LinearLayout>(R.id.ll_payOutToBAnk).visibility == View.VISIBLE }
        activity.findViewById<EditText>(R.id.etAmountPay).setText("1000")
        activity.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        val confirm = alert("Confirm")
        // The ₹5.00 charge on ₹1000 is shown before any money moves.
        assertEquals("Amount : ₹1000 \nCharge :₹5.00", confirm.message())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        enterPin("1234")
        val status = alert("Request Status")
        assertEquals("Amount : ₹1000 \nCharge :₹5.00 \nStatus :Payout of 1000.00 to Punjab National Bank is successful", status.message())
        // 2000.00 less the 1000 paid and the 5.00 charge leaves 995.00.
        assertEquals("995.00", me.getString("aeps_balance"))
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // OK on the status starts the payout history; peek leaves the intent in place for
        // nextStartedActivity below.
        Stand.await { shadowOf(activity).peekNextStartedActivity() != null }

        val history = Robolectric.buildActivity(PayoutHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rvReport)
        Stand.await { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("payoutToBank: SUCCESS", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Punjab National Bank 1234567890123  Charge: ₹ 5.00", row.findViewById<TextView>(R.id.tvDetails).text.toString())
        assertEquals("₹ 1000.00", row.findViewById<TextView>(R.id.tvValue).text.toString())
    }

    @Test
    fun changeBankAndSettlementSwitch() {
        val activity = payout()
        activity.findViewById<TextView>(R.id.tvChangeBank).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val fields = listOf(R.id.etBankAccNameUpdate to "Ravi K", R.id.etAepsUserBankUpdate to "Canara Bank", R.id.etAepsAccntNoUpdate to "55550001")
        fields.forEach { (id, text) -> dialog.findViewById<EditText>(id).setText(text) }
        dialog.findViewById<Button>(R.id.btnUpdate).performClick()
        // Without an IFSC the update is refused and the dialog stays open, so the same dialog is
        // filled in again.
        assertEquals("Invalid IFSC", dialog.findViewById<EditText>(R.id.etBankIfscUpdate).error.toString())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etBankIfscUpdate).setText("CNRB0001234")
        dialog.findViewById<Button>(R.id.btnUpdate).performClick()
        assertEquals("Bank details updated successfully", toast())
        assertEquals("55550001", activity.findViewById<EditText>(R.id.etAepsAccntNo).text.toString())
        assertEquals("Canara Bank", account.getString("bankName"))
        assertEquals("CNRB0001234", account.getString("aeps_bankIfscCode"))

        activity.findViewById<SwitchCompat>(R.id.switchSettlement).performClick()
        assertEquals("Payout type changed to INSTANT SETTLEMENT", toast())
        assertEquals("INSTANT SETTLEMENT", account.getString("payout_type"))
    }

    @Test
    fun wrongPinEmptyAmountAndInactiveBankAreRefused() {
        val activity = payout()
        activity.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        // An empty amount is refused on the field itself, before any confirm dialog.
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAmountPay).error.toString())
        activity.findViewById<EditText>(R.id.etAmountPay).setText("200")
        activity.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        alert("Confirm").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An empty PIN is refused and the PIN dialog stays open; a wrong PIN is sent and refused,
        // and the AEPS balance stays at 2000.00.
        enterPin("")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        enterPin("9999")
        assertEquals("Invalid PIN", toast())
        assertEquals("2000.00", me.getString("aeps_balance"))

        // The account is marked inactive in the backend before the bank option is picked, so that
        // choice is refused and the bank section stays hidden.
        account.put("status", "inactive")
        activity.findViewById<RadioButton>(R.id.rbPayoutToBank).performClick()
        assertEquals("Bank is currently inactive, please contact admin.", toast())
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.ll_payOutToBAnk).visibility)
    }

    @Test
    fun offlineThePayoutScreensDoNotStayLoading() {
        val activity = payout()
        // Offline mode is set after the screen has loaded, so only the bank choice and the wallet
        // confirm meet the missing network.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<RadioButton>(R.id.rbPayoutToBank).performClick()
        assertTrue(activity.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE)
        // PayoutToWalletActivity is also built offline, and its confirm must likewise leave the
        // progress bar hidden.
        val wallet = Robolectric.buildActivity(PayoutToWalletActivity::class.java, Intent(context, PayoutToWalletActivity::class.java)).setup().get()
        wallet.findViewById<EditText>(R.id.etAmountPay).setText("300")
        wallet.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        alert("Confirm").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(wallet.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE)
    }

    @Test
    fun payoutToTheMainWallet() {
        val activity = Robolectric.buildActivity(PayoutToWalletActivity::class.java, Intent(context, PayoutToWalletActivity::class.java)).setup().get()
        activity.findViewById<EditText>(R.id.etAmountPay).setText("300")
        activity.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        alert("Confirm").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val status = alert("Request Status")
        // No charge line here: 300 moves out of AEPS, 2000.00 to 1700.00, and into the wallet,
        // 5000.00 to 5300.00.
        assertEquals("Amount : ₹300 \nStatus :Amount moved to your main wallet", status.message())
        assertEquals("1700.00", me.getString("aeps_balance"))
        assertEquals("5300.00", me.getString("wallet"))
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Dismissing the status finishes the activity after it starts the history, so the intent
        // is checked once it is finishing.
        Stand.await { activity.isFinishing }
        assertEquals(PayoutHistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun payoutAboveTheAepsBalanceFails() {
        val activity = Robolectric.buildActivity(PayoutToWalletActivity::class.java, Intent(context, PayoutToWalletActivity::class.java)).setup().get()
        activity.findViewById<EditText>(R.id.etAmountPay).setText("2500")
        activity.findViewById<Button>(R.id.btnSendMoneyAeps).performClick()
        alert("Confirm").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 2500 is above the 2000.00 AEPS balance, so the request is refused and the wallet stays
        // at 5000.00.
        assertEquals("Amount : ₹2500 \nStatus :Insufficient balance", alert("Request Status").message())
        assertEquals("5000.00", me.getString("wallet"))
    }

    @Test
    fun moveAadhaarPayBalance() {
        val activity = Robolectric.buildActivity(MoveAadharWalletBalanceActivity::class.java, Intent(context, MoveAadharWalletBalanceActivity::class.java)).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spinnerMoveTo)
        // Position 1 selects the AEPS wallet; the await lets the selection listener set
        // moveto_mode before the amount is sent.
        spinner.setSelection(1)
        Stand.await { activity.moveto_mode == "aepsWallet" }
        activity.findViewById<EditText>(R.id.etAmountPay).setText("400")
        activity.findViewById<Button>(R.id.btnMoveBalance).performClick()
        assertEquals("Balance moved successfully", toast())
        // Moving 400 takes the Aadhaar Pay balance from 1000.00 to 600.00 and raises AEPS from
        // 2000.00 to 2400.00.
        assertEquals("600.00", me.getString("aadhar_balance"))
        assertEquals("2400.00", me.getString("aeps_balance"))

        spinner.setSelection(0)
        Stand.await { activity.moveto_mode == "mainWallet" }
        activity.findViewById<EditText>(R.id.etAmountPay).setText("700")
        activity.findViewById<Button>(R.id.btnMoveBalance).performClick()
        // 700 is more than the 600.00 left, so the move to the main wallet is refused and the
        // wallet keeps 5000.00.
        assertEquals("Insufficient balance", toast())
        assertEquals("5000.00", me.getString("wallet"))
    }
}
