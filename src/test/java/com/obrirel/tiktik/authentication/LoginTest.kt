/*
 * Robolectric tests that drive LoginActivity by typing into its fields and clicking its buttons,
 * with Stand reset and the app installed before each test. A test may first change the
 * Stand.user("1001") record to force the OTP or inactive-account branch. It then checks what the
 * login leads to: the screen started next, the isLogin and CUS_TYPE prefs, the dialog shown or the
 * field errors. The OTP tests read the code from the last SMS that Stand.backend recorded for the
 * mobile, and the offline test cuts the network after the activity is open.
 */
package com.obrirel.tiktik.authentication

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The mobile every test here logs in with; with "ravi@123" it reaches the retailer dashboard,
     * so a changed record on user "1001" changes this login's outcome.
     */
    private val mobile = "9876500001"

    @Before
    fun setUp() {
        // Stand.reset runs first in each test because the tests change Stand.user records and read
        // Stand.backend.sms and calls, which later tests assert on by exact content.
        Stand.reset()
        Stand.installApp(context)
    }

    /**
     * Opens a fresh LoginActivity and submits the form, without waiting for any reply; callers
     * wait with next, otpDialog or Stand.await before they assert.
     */
    private fun logIn(mobile: String, password: String): LoginActivity {
        val login = open<LoginActivity>(Intent(context, LoginActivity::class.java))
        login.type(R.id.etLoginMobile, mobile)
        login.type(R.id.etLoginPassword, password)
        login.click(R.id.tv_login)
        return login
    }

    /** The stand-in's user who must confirm a login with the OTP it sends by SMS; the dialog that asks it. */
    private fun otpDialog(): Dialog {
        // The OTP dialog appears only after the login reply arrives, so the latest dialog may
        // still be null or hidden; the safe call with == true keeps the wait going in both cases.
        Stand.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun retailerLogsInToTheRetailerDashboard() {
        val login = logIn(mobile, "ravi@123")
        assertEquals(DashboardMainActivity::class.java.name, next(login).component!!.className)
        assertTrue(AppPrefs.getBooleanPref("isLogin", context))
        assertEquals("retailer", AppPrefs.getStringPref("CUS_TYPE", context))
        // The login also finishes itself once it has started the dashboard.
        assertTrue(login.isFinishing)
    }

    @Test
    fun userWhoNeedsAnOtpEntersTheOneSentBySms() {
        // Setting permission "0" and loginotp "with_otp" on the record switches this login to the
        // SMS OTP dialog instead of going straight to the dashboard.
        Stand.user("1001").put("permission", "0").put("loginotp", "with_otp")
        val login = logIn(mobile, "ravi@123")
        val dialog = otpDialog()
        // otpIn takes the first run of six digits in the SMS text.
        dialog.findViewById<EditText>(R.id.etOtp).setText(otpIn(smsTo(mobile)))
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()

        assertEquals(DashboardMainActivity::class.java.name, next(login).component!!.className)
        assertFalse(dialog.isShowing)
        assertTrue(AppPrefs.getBooleanPref("isLogin", context))
    }

    @Test
    fun wrongOtpIsRefusedAndResendSendsTheSameOtpAgain() {
        Stand.user("1001").put("permission", "0").put("loginotp", "with_otp")
        val login = logIn(mobile, "ravi@123")
        val dialog = otpDialog()
        val sent = smsTo(mobile)
        val field = dialog.findViewById<EditText>(R.id.etOtp)
        // The wrong code is whichever fixed value differs from the sent one: if "000000" was sent,
        // "111111" is typed, otherwise "000000", so it can never match by chance.
        field.setText(if (otpIn(sent) == "000000") "111111" else "000000")
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        assertEquals("Please Enter Valid OTP", field.error.toString())
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))

        dialog.findViewById<TextView>(R.id.tvDialogResend).performClick()
        // Two SMS are expected, the login's and the resend's; comparing the whole list then shows
        // the resend went to the same mobile with exactly the same text.
        Stand.await { Stand.backend.sms.size == 2 }
        assertEquals(listOf(mobile to sent, mobile to sent), Stand.backend.sms)
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun inactiveUserGetsTheInActiveDialog() {
        Stand.user("1001").put("status", "inactive")
        val login = logIn(mobile, "ravi@123")
        // The wait checks the type because the inactive-account answer comes as an AlertDialog,
        // and the cast on the next line needs one.
        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your account is inactive. Please contact support", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun offlineLoginHidesTheOverlay() {
        val login = open<LoginActivity>(Intent(context, LoginActivity::class.java))
        // The network is removed only after the activity is open, so its creation sees a
        // connection and only the login click finds none.
        shadowOf(login.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        login.type(R.id.etLoginMobile, mobile)
        login.type(R.id.etLoginPassword, "ravi@123")
        login.click(R.id.tv_login)
        assertEquals(login.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast())
        // The check accepts either GONE or INVISIBLE; it only requires that the overlay is not
        // left visible.
        assertNotEquals(View.VISIBLE, login.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun invalidMobileAndEmptyPasswordAreRefusedBeforeAnyCall() {
        // A five-digit mobile is refused with the mobile error; the password field is left as
        // typed so only the mobile check can fail.
        val login = logIn("12345", "ravi@123")
        assertEquals(login.getString(R.string.error_mobile_number), login.error(R.id.etLoginMobile))
        login.type(R.id.etLoginMobile, mobile)
        login.type(R.id.etLoginPassword, "")
        login.click(R.id.tv_login)
        assertEquals(login.getString(R.string.error_password), login.error(R.id.etLoginPassword))
        // No backend call was made for either refusal, so both checks happen locally before any
        // request.
        assertTrue(Stand.backend.calls.isEmpty())
    }

    @Test
    fun forgotPasswordAndForgotPinOpenFromTheLogin() {
        val login = open<LoginActivity>(Intent(context, LoginActivity::class.java))
        // Each nextStartedActivity call consumes the record it returns, so the two clicks give two
        // separate intents, in the order of the list.
        val started = listOf(R.id.tvForgotPassword, R.id.tvForgotPin).map {
            login.click(it)
            shadowOf(login).nextStartedActivity
        }
        assertEquals(listOf(ForgotPassword::class.java.name, ForgotPassword::class.java.name), started.map { it.component!!.className })
        // Both links open ForgotPassword; only the "Forgot" extra tells the two flows apart.
        assertEquals(listOf("ForgotPassword", "ForgotPin"), started.map { it.getStringExtra("Forgot") })
    }
}
