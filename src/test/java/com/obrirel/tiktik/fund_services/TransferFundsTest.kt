/*
 * Transfers funds from the logged-in user 9876500002 (user 2001, holding 25000.00) to user 1001
 * (holding 5000.00) on TransferFundsActivity, then checks the wallets held by the Stand backend.
 * transfer() types the mobile, waits for the receiver lookup, types the amount and taps Transfer;
 * enterPin() waits for the PIN dialog and confirms it; started() waits for the next activity and
 * takes it. Further tests follow the success page to the report, the refusals of bad input, a
 * wrong PIN, a balance too low and a repeated transfer. The call log still includes login, since
 * setUp doesn't clear it.
 */
package com.obrirel.tiktik.fund_services

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.reports.recharge_reports.FundTransferReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TransferFundsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500002", "sunita@123")
    }

    private fun start() = Robolectric.buildActivity(TransferFundsActivity::class.java, Intent(context, TransferFundsActivity::class.java)).setup().get()

    /** Types the receiver's mobile and the amount and taps Transfer. */
    private fun transfer(activity: TransferFundsActivity, mobile: String, amount: String) {
        activity.findViewById<EditText>(R.id.etMobileNumber).setText(mobile)
        // Typing the mobile starts the receiver lookup; the amount is typed only once a name (or a
        // not-found message) is shown.
        Stand.await { activity.findViewById<TextView>(R.id.tvReceiverName).text.isNotEmpty() }
        activity.findViewById<EditText>(R.id.etAmount).setText(amount)
        activity.findViewById<Button>(R.id.btnTransferFunds).performClick()
    }

    private fun enterPin(pin: String) {
        // The PIN dialog appears after Transfer is tapped, so the test waits until the latest
        // dialog has the PIN field.
        Stand.await { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etPin) != null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPin).setText(pin)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).performClick()
    }

    private fun started(activity: TransferFundsActivity): Intent {
        // The next activity starts asynchronously; peeking leaves it in place until it is taken
        // below.
        Stand.await { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun transferReachesTheReceiverAndTheReport() {
        val activity = start()
        transfer(activity, "9876500001", "1500")
        assertEquals("Ravi Kumar", activity.findViewById<TextView>(R.id.tvReceiverName).text.toString())
        enterPin("4321")
        val success = started(activity)
        assertEquals(FundTransferSuccessActivity::class.java.name, success.component!!.className)
        // The sender is debited 25000.00 − 1500 = 23500.00, and the receiver credited 5000.00 +
        // 1500 = 6500.00.
        assertEquals("23500.00", Stand.user("2001").getString("wallet"))
        assertEquals("6500.00", Stand.user("1001").getString("wallet"))

        val page = Robolectric.buildActivity(FundTransferSuccessActivity::class.java, success).setup().get()
        assertEquals("Fund transferred successfully", page.findViewById<TextView>(R.id.tvSuccessMessage).text.toString())
        assertEquals("Ravi Kumar", page.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("9876500001", page.findViewById<TextView>(R.id.tvMobile).text.toString())
        // The success page shows the amount as typed, without decimals, while the report row below
        // shows ₹ 1500.00.
        assertEquals("1500", page.findViewById<TextView>(R.id.tvAmount).text.toString())
        page.findViewById<TextView>(R.id.tvViewHistory).performClick()
        val history = shadowOf(page).nextStartedActivity
        assertEquals(FundTransferReportActivity::class.java.name, history.component!!.className)

        val report = Robolectric.buildActivity(FundTransferReportActivity::class.java, history).setup().get()
        val list = report.findViewById<RecyclerView>(R.id.rvReport)
        Stand.await { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The report holds exactly this one transfer.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Ravi Kumar (9876500001)", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("₹ 1500.00", row.findViewById<TextView>(R.id.tvValue).text.toString())
    }

    @Test
    fun invalidOrUnknownReceiverAndEmptyAmountAreRefused() {
        val activity = start()
        val mobile = activity.findViewById<EditText>(R.id.etMobileNumber)
        val button = activity.findViewById<Button>(R.id.btnTransferFunds)
        mobile.setText("12345")
        button.performClick()
        // A five-digit mobile is refused before any lookup call.
        assertEquals("Invalid Mobile number", mobile.error.toString())
        transfer(activity, "9123456789", "100")
        assertEquals("No user is registered with this mobile number", activity.findViewById<TextView>(R.id.tvReceiverName).text.toString())
        assertEquals("No user found with this mobile number", mobile.error.toString())
        transfer(activity, "9876500001", "")
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAmount).error.toString())
        // Only login and two lookups reach the backend, for the unknown number and then for
        // 9876500001; the empty amount stops any transfer call.
        assertEquals(listOf("/applogin/userLogin", "/appapi/getcusid", "/appapi/getcusid"), Stand.backend.calls)
    }

    @Test
    fun wrongPinMovesNothing() {
        val activity = start()
        transfer(activity, "9876500001", "500")
        enterPin("0000")
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast())
        // A wrong PIN gives a toast, opens no page and leaves the sender at 25000.00.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("25000.00", Stand.user("2001").getString("wallet"))
    }

    @Test
    fun amountAboveTheBalanceShowsTheFailedPage() {
        val activity = start()
        // 30000 is above the sender's 25000.00, so the result page opens with a failure message on
        // a red background and the receiver stays at 5000.00.
        transfer(activity, "9876500001", "30000")
        enterPin("4321")
        val page = Robolectric.buildActivity(FundTransferSuccessActivity::class.java, started(activity)).setup().get()
        assertEquals("Transfer failed: Insufficient balance", page.findViewById<TextView>(R.id.tvSuccessMessage).text.toString())
        val red = page.resources.getColor(R.color.material_red_700)
        assertEquals(red, (page.findViewById<RelativeLayout>(R.id.rl_main).background as ColorDrawable).color)
        assertEquals("5000.00", Stand.user("1001").getString("wallet"))
    }

    @Test
    fun theSameTransferTwiceIsRefused() {
        val first = start()
        transfer(first, "9876500001", "700")
        enterPin("4321")
        started(first)
        val again = start()
        transfer(again, "9876500001", "700")
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        // A repeat of the same amount to the same receiver is refused with a toast even though no
        // PIN is entered, and the sender was debited only once: 25000.00 − 700 = 24300.00.
        assertEquals("The same amount was sent to this user a few minutes ago. Please try again later", ShadowToast.getTextOfLatestToast())
        assertEquals("24300.00", Stand.user("2001").getString("wallet"))
    }
}
