/*
 * Tests DmtLoginActivity, where a DMT sender logs in or registers, for both the ICICI and
 * BILLAVENUE backends chosen by the api_name extra. Each test starts from a reset backend with the
 * app user logged in. It fills the form through small helpers and reads the outcome from the next
 * started intent, the saved dmtMobile preference and the dmt_senders array. An unknown mobile
 * swaps the login card for the registration card. ICICI registers the sender at once, while
 * BILLAVENUE first sends an SMS OTP that must be confirmed in a dialog before the sender is
 * stored.
 */
package com.obrirel.tiktik.dmt

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DmtLoginTest {

    @Before
    fun setUp() {
        Stand.reset()
        // Every test runs inside the app user's session; only the DMT sender login is left to the
        // test.
        Dmt.login()
    }

    /** Opened as the dashboard opens it, with the backend's api_name. */
    private fun open(apiName: String) = Dmt.start(DmtLoginActivity::class.java, Intent().putExtra("api_name", apiName))

    private fun loginAs(activity: DmtLoginActivity, mobile: String) {
        activity.findViewById<EditText>(R.id.etDmtMobile).setText(mobile)
        activity.findViewById<Button>(R.id.btnDmtLogin).performClick()
    }

    /** An unknown sender's login swaps in the registration card. */
    private fun registrationCard(activity: DmtLoginActivity) {
        // No stored sender has 9812377777, so the lookup reports it unknown and the registration
        // card must appear.
        loginAs(activity, "9812377777")
        Stand.await { activity.findViewById<View>(R.id.cvDmtRegister).visibility == View.VISIBLE }
    }

    private fun register(activity: DmtLoginActivity, name: String, mobile: String, pincode: String) {
        activity.findViewById<EditText>(R.id.etDmtRegFName).setText(name)
        activity.findViewById<EditText>(R.id.etDmtRegMobileNo).setText(mobile)
        activity.findViewById<EditText>(R.id.etPinCode).setText(pincode)
        activity.findViewById<Button>(R.id.btnDmtRegister).performClick()
    }

    private fun opened(activity: DmtLoginActivity): Intent {
        // The next activity starts only after the backend replies, so the test waits for it and
        // then consumes it, leaving no stale intent for a later check.
        Stand.await { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Returns the stored sender matching both backend and mobile, or null, so a test can tell
     * whether a registration really reached the backend.
     */
    private fun sender(api: String, mobile: String) = Stand.backend.data.getJSONArray("dmt_senders").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("api") == api && it.getString("mobile") == mobile }
    }

    @Test
    fun registeredSenderLogsInOnEitherBackend() {
        for ((api, mobile) in listOf("ICICI" to Dmt.ICICI_SENDER, "BILLAVENUE" to Dmt.AVENUE_SENDER)) {
            val activity = open(api)
            loginAs(activity, mobile)
            val intent = opened(activity)
            // A successful login opens the beneficiary screen with the mobile and api_name passed
            // on, saves dmtMobile, and finishes the login screen.
            assertEquals(DmtBenificiaryActivity::class.java.name, intent.component!!.className)
            assertEquals(mobile, intent.getStringExtra("dmtMobile"))
            assertEquals(api, intent.getStringExtra("api_name"))
            assertEquals(mobile, AppPrefs.getStringPref("dmtMobile", activity))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun newSenderRegistersOnIcici() {
        val activity = open("ICICI")
        registrationCard(activity)
        assertEquals("User not Register", ShadowToast.getTextOfLatestToast())
        // The login card is hidden while the registration card is shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cvDmtLogin).visibility)

        register(activity, "Sita Devi", "9812377777", "110002")
        val intent = opened(activity)
        assertEquals("Sender registered successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("9812377777", intent.getStringExtra("dmtMobile"))
        assertEquals("9812377777", AppPrefs.getStringPref("dmtMobile", activity))
        // On ICICI the new sender is stored with the registered name right after the one
        // registration call.
        assertEquals("Sita Devi", sender("ICICI", "9812377777")!!.getString("name"))
    }

    @Test
    fun newSenderRegistersOnBillAvenueWithTheOtp() {
        val activity = open("BILLAVENUE")
        registrationCard(activity)
        register(activity, "Sita Devi", "9812377777", "110002")
        val dialog = Dmt.nextDialog(null)
        // The OTP is the first run of six digits in the last SMS the backend recorded for the new
        // mobile.
        val otp = Regex("\\d{6}").find(Stand.backend.lastSms("9812377777")!!)!!.value
        // Until the OTP is confirmed, no BILLAVENUE sender exists.
        assertNull(sender("BILLAVENUE", "9812377777"))

        dialog.findViewById<EditText>(R.id.etOtp).setText(otp)
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        val intent = opened(activity)
        assertEquals("9812377777", intent.getStringExtra("dmtMobile"))
        assertEquals("BILLAVENUE", intent.getStringExtra("api_name"))
        assertEquals("9812377777", AppPrefs.getStringPref("dmtMobile", activity))
        assertEquals("Sita Devi", sender("BILLAVENUE", "9812377777")!!.getString("name"))
    }

    @Test
    fun invalidMobileAndPincodeAreRefusedBeforeAnyCall() {
        val activity = open("ICICI")
        // A five-digit mobile is refused locally: the field shows an error and the call list stays
        // empty.
        loginAs(activity, "12345")
        assertEquals("Invalid Mobile", activity.findViewById<EditText>(R.id.etDmtMobile).error.toString())
        assertTrue(Stand.backend.calls.isEmpty())
        registrationCard(activity)
        // A four-digit pin code is also refused locally, so the only call made is the existence
        // check from the login attempt.
        register(activity, "Sita Devi", "9812377777", "1100")
        assertEquals("Invalid Pin Code", activity.findViewById<EditText>(R.id.etPinCode).error.toString())
        assertEquals(listOf("/Dmt_transaction/checkIfDmtUserExists"), Stand.backend.calls)
    }

    @Test
    fun wrongOtpRegistersNobodyAndResendSendsANewOne() {
        val activity = open("BILLAVENUE")
        registrationCard(activity)
        register(activity, "Sita Devi", "9812377777", "110002")
        val dialog = Dmt.nextDialog(null)
        dialog.findViewById<TextView>(R.id.tvDialogResend).performClick()
        // Resend must record a second SMS; the wait ends when two have been recorded.
        Stand.await { Stand.backend.sms.size == 2 }

        val otp = Regex("\\d{6}").find(Stand.backend.lastSms("9812377777")!!)!!.value
        // The entered code is certain to differ from the OTP sent: 111111 when the OTP happens to
        // be 000000, and 000000 otherwise.
        dialog.findViewById<EditText>(R.id.etOtp).setText(if (otp == "000000") "111111" else "000000")
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        // After the verify call, settle lets its reply be handled before the test checks that no
        // activity started and no sender was stored.
        Stand.await { Stand.backend.calls.last() == "/Dmt_transaction/verifySender" }
        Dmt.settle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(sender("BILLAVENUE", "9812377777"))
    }
}
