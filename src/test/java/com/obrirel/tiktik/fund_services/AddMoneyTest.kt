/*
 * Drives the add-money screen the way a user does, against the Stand backend, with UpiApp giving
 * the UPI app's answer. UpiPay holds helpers that the offers' tests reuse: install the Google Pay
 * package, open the screen and wait for it to load, type and tap, take the for-result request, and
 * feed UpiApp's answer back through receiveResult. setUp logs in and then clears the call log, so
 * the asserted sets of backend paths cover only the screen's own requests. The tests check the UPI
 * URI, the result page reached through next(), the wallet held by the backend, and whether
 * add_wallet_balance was called at all.
 */
package com.obrirel.tiktik.fund_services

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_upi.PaymentSuccess
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.error
import com.obrirel.tiktik.authentication.next
import com.obrirel.tiktik.authentication.open
import com.obrirel.tiktik.authentication.type
import com.obrirel.tiktik.fund_services.UpiPay.GPAY
import com.obrirel.tiktik.fund_services.UpiPay.addMoney
import com.obrirel.tiktik.fund_services.UpiPay.field
import com.obrirel.tiktik.fund_services.UpiPay.installGooglePay
import com.obrirel.tiktik.fund_services.UpiPay.payByUpi
import com.obrirel.tiktik.fund_services.UpiPay.text
import com.obrirel.tiktik.fund_services.UpiPay.upiRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.UpiApp
import stubs.server.UpiApp.Outcome

/** Add money by UPI as a user does it, the UPI app answered by its stand-in; the offers' tests pay through it too. */
object UpiPay {
    const val GPAY = "com.google.android.apps.nbu.paisa.user"

    /** Google Pay on the device, as the add-money screen looks for it. */
    fun installGooglePay() = shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = GPAY })

    /** The add-money screen opened with the caller's intent, once the stand-in's UPI details and balance are shown. */
    fun addMoney(intent: Intent = Intent(context, AddMoneyActivity::class.java)): AddMoneyActivity {
        val screen = open<AddMoneyActivity>(intent)
        // The screen loads asynchronously, so both the Google Pay row and a non-empty balance are
        // awaited before any typing; typing earlier could race the loaded data.
        Stand.await { screen.findViewById<View>(R.id.rlGooglePay).visibility == View.VISIBLE && screen.text(R.id.tvWalletBalance).isNotEmpty() }
        return screen
    }

    /** Types the amount, taps Google Pay and answers the request as the UPI app does; gives the UPI app's answer. */
    fun payByUpi(screen: AddMoneyActivity, amount: String, outcome: Outcome): String {
        screen.type(R.id.et_ammount, amount)
        screen.click(R.id.rlGooglePay)
        val ask = upiRequest(screen)
        val answer = UpiApp.pay(ask.intent, outcome)
        // receiveResult delivers the answer to the screen's onActivityResult as though the UPI app
        // had returned RESULT_OK.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, answer)
        // The response extra is a query-style string of name=value pairs, which field() reads.
        return answer.getStringExtra("response")!!
    }

    /** The request sent to the UPI app (taken off the list of started activities too). */
    fun upiRequest(screen: Activity): ShadowActivity.IntentForResult {
        // Starting for a result also lands on the plain started list; taking it off here keeps
        // later nextStartedActivity checks from seeing the UPI request, while the for-result entry
        // is returned and must carry request code 100.
        shadowOf(screen).nextStartedActivity
        return shadowOf(screen).nextStartedActivityForResult.also { assertEquals(100, it.requestCode) }
    }

    /**
     * Reads a view's text as a plain string for assertions.
     */
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the text after name= up to the next & or the end, e.g.
     * field("txnId=T9&Status=SUCCESS", "txnId") gives "T9"; !! fails the test when the name is
     * absent.
     */
    fun field(response: String, name: String) = Regex("$name=([^&]*)").find(response)!!.groupValues[1]
}

@RunWith(RobolectricTestRunner::class)
class AddMoneyTest {

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
        // Login calls are dropped so that the later set assertions see only what the add-money
        // screen requested.
        Stand.backend.calls.clear()
        installGooglePay()
    }

    private fun resultPage(screen: AddMoneyActivity): List<String> {
        // next(screen) is the activity that the screen started after the UPI answer; the page
        // shows the status, the amount and the transaction id.
        val page = open<PaymentSuccess>(next(screen))
        return listOf(R.id.tvPaymentStatus, R.id.tvAmount, R.id.tvTransactionId).map { page.text(it) }
    }

    @Test
    fun aPaymentByUpiCreditsTheWalletAndShowsItsResult() {
        val screen = addMoney()
        assertEquals("₹ 5000.00", screen.text(R.id.tvWalletBalance))
        assertEquals("( Minimum Amount - ₹ 10)", screen.text(R.id.tvMinimumAmount))
        screen.type(R.id.et_ammount, "250")
        assertEquals("Two Hundred Fifty", screen.text(R.id.tvNumberToWords))

        screen.click(R.id.rlGooglePay)
        val ask = upiRequest(screen)
        assertEquals(Intent.ACTION_VIEW, ask.intent.action)
        assertEquals(GPAY, ask.intent.`package`)
        val uri = ask.intent.data!!
        // The UPI URI must carry the payee address, the amount with two decimals (typed 250
        // becomes 250.00) and the currency INR.
        assertEquals(listOf("upi", "pay", "tiktik@upi", "250.00", "INR"),
            listOf(uri.scheme, uri.host) + listOf("pa", "am", "cu").map { uri.getQueryParameter(it) })
        val answer = UpiApp.pay(ask.intent, Outcome.SUCCESS)
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, answer)

        val txnId = field(answer.getStringExtra("response")!!, "txnId")
        // The transaction id shown comes from the UPI app's response, so the page echoes the app's
        // id.
        assertEquals(listOf("Payment Successful", "₹ 250", "Transaction Id: $txnId"), resultPage(screen))
        // The backend credited the payment: 5000.00 + 250 = 5250.00.
        assertEquals("5250.00", Stand.user("1001").getString("wallet"))
        // The comparison uses a set, so repeats and order don't matter; only the presence of
        // add_wallet_balance marks a credit.
        assertEquals(setOf("/appapi/getupidetails", "/appapi/walletBalance", "/appapi/add_wallet_balance"), Stand.backend.calls.toSet())
        // A successful payment shows no toast.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aDeclinedOrPendingPaymentShowsItsResultAndCreditsNothing() {
        // Each outcome gets a fresh screen, and each one must still show its own status and
        // transaction id.
        for ((outcome, shown) in listOf(Outcome.FAILURE to "Payment Failed", Outcome.SUBMITTED to "Payment Pending")) {
            val screen = addMoney()
            val txnId = field(payByUpi(screen, "250", outcome), "txnId")
            assertEquals(listOf(shown, "₹ 250", "Transaction Id: $txnId"), resultPage(screen))
        }
        // After both the declined and the pending payment the wallet still holds 5000.00, and no
        // add_wallet_balance call was made.
        assertEquals("5000.00", Stand.user("1001").getString("wallet"))
        assertEquals(setOf("/appapi/getupidetails", "/appapi/walletBalance"), Stand.backend.calls.toSet())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun noUpiAppIsAskedForAShortAmountAndAMissingAppIsOfferedFromTheStore() {
        val screen = addMoney()
        screen.click(R.id.rlGooglePay)
        // An empty amount gets a toast, while 5 is under the minimum of 10 and gets a field error;
        // neither case starts any activity.
        assertEquals("Please check UPI ID or Amount.", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.et_ammount, "5")
        screen.click(R.id.rlGooglePay)
        assertEquals("Amount should be Greater than 10", screen.error(R.id.et_ammount))
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.type(R.id.et_ammount, "50")
        // Only the Google Pay package was installed in setUp, so tapping this other option finds
        // its app missing and asks to install it.
        screen.click(R.id.rl_Paytm)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("PAYTM App is not installed.\nDo you want to install the app?",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so that the work posted by the dialog click runs before the store
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=net.one97.paytm", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun aPaymentLeftInTheUpiAppChangesNothing() {
        val screen = addMoney()
        screen.type(R.id.et_ammount, "250")
        screen.click(R.id.rlGooglePay)
        val ask = upiRequest(screen)
        // A cancelled result and an OK result with no extras must both be ignored: no result page
        // opens and no credit call is made.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(setOf("/appapi/getupidetails", "/appapi/walletBalance"), Stand.backend.calls.toSet())
    }

    @Test
    fun offlineTheScreenIsNotLeftLoadingAndTakesAnAmountPastTheWordsItSpells() {
        // A null active network makes the device look offline, so the screen must not stay on its
        // progress bar.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = open<AddMoneyActivity>(Intent(context, AddMoneyActivity::class.java))
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.progress_bar).visibility)
        // 3000000000 is above Int.MAX_VALUE (2147483647); the screen must still accept it and
        // leave the words empty instead of failing.
        screen.type(R.id.et_ammount, "3000000000")
        assertEquals("", screen.text(R.id.tvNumberToWords))
    }
}
