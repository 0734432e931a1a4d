/*
 * Runs the forgot password and forgot PIN flows of ForgotPassword through Robolectric against the
 * Stand backend, reset before each test with nobody logged in. start picks the flow by the Forgot
 * extra. askOtp types a mobile, requests the OTP and returns the dialog, and otpSentTo reads the
 * code back from the last SMS sent to that mobile. Tests then confirm the code and check toasts
 * and dialogs, plus the stored PIN, the SMS and call lists, and which password logs in.
 */
package com.obrirel.tiktik.authentication

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    /**
     * The retailer's mobile, registered in the backend data.
     */
    private val retailerMobile = "9876500001"

    @Before
    fun setUp() {
        Stand.reset()
    }

    private fun start(forgot: String): ForgotPassword {
        // The Forgot extra picks the flow: ForgotPassword in most tests, ForgotPin in the resend
        // test.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ForgotPassword::class.java).putExtra("Forgot", forgot)
        return Robolectric.buildActivity(ForgotPassword::class.java, intent).setup().get()
    }

    /** Types the mobile, asks for the OTP and waits for the OTP dialog. */
    private fun askOtp(activity: ForgotPassword, mobile: String): Dialog {
        activity.findViewById<EditText>(R.id.etForgotMobileNumber).setText(mobile)
        activity.findViewById<Button>(R.id.btnGetOtp).performClick()
        // The click returns before the dialog appears, so the helper waits until a dialog is
        // showing and returns it.
        Stand.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Unanchored, so it takes the first run of six digits anywhere in the latest SMS. The !! fail
     * the test if there is no SMS or no such run.
     */
    private fun otpSentTo(mobile: String) = Regex("\\d{6}").find(Stand.backend.lastSms(mobile)!!)!!.value

    @Test
    fun forgotPasswordGivesANewPassword() {
        val activity = start("ForgotPassword")
        val dialog = askOtp(activity, retailerMobile)
        dialog.findViewById<EditText>(R.id.etOtp).setText(otpSentTo(retailerMobile))
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()

        // A successful change finishes the activity.
        Stand.await { activity.isFinishing }
        assertEquals("Password Changed Succesfully", ShadowToast.getTextOfLatestToast())
        // The new password is the last space-separated word of the latest SMS, which by now is the
        // one sent after the change.
        val newPassword = Stand.backend.lastSms(retailerMobile)!!.substringAfterLast(" ")
        // Afterwards only the new password logs in.
        assertFalse(Stand.canLogin(retailerMobile, "ravi@123"))
        assertTrue(Stand.canLogin(retailerMobile, newPassword))
    }

    @Test
    fun forgotPinFromTheLoginSetsANewPinWithNobodyLoggedIn() {
        // Stand.installApp runs before the login screen opens, and this test has no Stand.login.
        Stand.installApp(context)
        val login = open<LoginActivity>(Intent(context, LoginActivity::class.java))
        login.click(R.id.tvForgotPin)
        // The login's forgot PIN link starts ForgotPassword, which is built from that intent.
        val activity = open<ForgotPassword>(shadowOf(login).nextStartedActivity)
        assertEquals("Forgot Pin", activity.findViewById<TextView>(R.id.Toolbar_title).text.toString())
        val dialog = askOtp(activity, retailerMobile)
        dialog.findViewById<EditText>(R.id.etOtp).setText(otpSentTo(retailerMobile))
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()

        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(success.isShowing)
        // The stored PIN is no longer 1234 and matches the one the SMS reports.
        val pin = Stand.user("1001").getString("cus_pin")
        assertTrue(pin != "1234")
        assertEquals("Your new PIN is $pin", Stand.backend.lastSms(retailerMobile))
        assertEquals(
            "Your new PIN has been sent to your registered mobile number",
            success.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
    }

    @Test
    fun invalidMobileIsRefusedBeforeAnyCall() {
        val activity = start("ForgotPassword")
        val field = activity.findViewById<EditText>(R.id.etForgotMobileNumber)
        field.setText("12345")
        activity.findViewById<Button>(R.id.btnGetOtp).performClick()
        assertEquals("Invalid Mobile number", field.error.toString())
        // Five digits fail the field check, and the backend's call list stays empty.
        assertTrue(Stand.backend.calls.isEmpty())
    }

    @Test
    fun wrongOtpIsRefusedByTheBackend() {
        val activity = start("ForgotPassword")
        val dialog = askOtp(activity, retailerMobile)
        val otp = dialog.findViewById<EditText>(R.id.etOtp)
        // Confirming with an empty OTP field fails on the field, and the OTP request is still the
        // only backend call made.
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        assertEquals("Please Enter Valid OTP", otp.error.toString())
        assertEquals(listOf("/applogin/getpassotp"), Stand.backend.calls)

        // A code sure to differ from the one sent: 111111 if that code was 000000, otherwise
        // 000000.
        otp.setText(if (otpSentTo(retailerMobile) == "000000") "111111" else "000000")
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        // The dialog stays open for another try, and the old password still logs in.
        assertTrue(dialog.isShowing)
        assertTrue(Stand.canLogin(retailerMobile, "ravi@123"))
    }

    @Test
    fun resendingThePinOtpKeepsOneDialog() {
        val activity = start("ForgotPin")
        val dialog = askOtp(activity, retailerMobile)
        dialog.findViewById<TextView>(R.id.tvDialogResend).performClick()
        // Waits for the second SMS and for the progress bar to hide, so the next check sees the
        // state after the resend.
        Stand.await { Stand.backend.sms.size == 2 && activity.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
        // The resend reuses the open dialog; it is still the only dialog shown.
        assertEquals(listOf(dialog), ShadowDialog.getShownDialogs())
        // otpSentTo reads the latest SMS, so the resent code is the one typed.
        dialog.findViewById<EditText>(R.id.etOtp).setText(otpSentTo(retailerMobile))
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        // The OTP dialog is dismissed once the success AlertDialog appears.
        assertFalse(dialog.isShowing)
        assertTrue(Stand.user("1001").getString("cus_pin") != "1234")
    }

    @Test
    fun offlineTheOverlayIsHidden() {
        val activity = start("ForgotPassword")
        // Clearing the active network makes the click end in the no-connection toast.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<EditText>(R.id.etForgotMobileNumber).setText(retailerMobile)
        activity.findViewById<Button>(R.id.btnGetOtp).performClick()
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        // The progress overlay is not left showing after that refusal.
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun unknownMobileGetsTheBackendsMessage() {
        val activity = start("ForgotPassword")
        activity.findViewById<EditText>(R.id.etForgotMobileNumber).setText("9123456789")
        activity.findViewById<Button>(R.id.btnGetOtp).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        // The backend's message for an unknown mobile is shown as a toast, and no OTP dialog
        // opens.
        assertEquals("Mobile number is not registered", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
