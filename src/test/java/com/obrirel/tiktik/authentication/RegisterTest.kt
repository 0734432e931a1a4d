/*
 * End-to-end tests of registration, run from the login's register link. The Aadhaar number gets an
 * OTP sent to linkedMobile; entering it and the mobile opens RegisterActivity with the Aadhaar
 * name filled in. Submitting the details opens a second OTPVerifyActivity, whose OTP arrives
 * through an SMS retriever broadcast and a consent result instead of typing. Confirming it returns
 * to RegisterActivity with a "mobile" extra, which finishes the registration and opens the login.
 * The refusal test walks the same path and stops at each wrong input.
 */
package com.obrirel.tiktik.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.signup.AadharVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Register: Aadhaar OTP, the details, then the mobile OTP that the SMS retriever reads. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * A twelve-digit number whose OTP Stand sends to linkedMobile.
     */
    private val aadhaarNo = "234567890123"
    /**
     * The mobile that receives both OTPs and becomes the new account's login, unlike 9876500001,
     * which is already registered.
     */
    private val linkedMobile = "9876500003"

    @Before
    fun setUp() {
        Stand.reset()
        Stand.installApp(context)
    }

    /** From the login's register link to the Aadhaar OTP screen, the OTP sent to the Aadhaar's mobile. */
    private fun aadhaarOtpScreen(): OTPVerifyActivity {
        val login = open<LoginActivity>(Intent(context, LoginActivity::class.java))
        // The register link starts the Aadhaar screen; its intent is read directly because it
        // starts at once, without waiting for a reply.
        login.click(R.id.tvRegisterHere)
        val aadhaar = open<AadharVerificationActivity>(shadowOf(login).nextStartedActivity)
        aadhaar.type(R.id.etAadharNumber, aadhaarNo)
        // Get OTP triggers the request; next waits until the reply makes the Aadhaar screen start
        // the OTP screen.
        aadhaar.click(R.id.btnGetOtp)
        return open(next(aadhaar))
    }

    /** The SMS arrives: Play services' broadcast, then its consent screen answers with the message. */
    private fun smsArrives(screen: OTPVerifyActivity, message: String) {
        val consent = Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")
        // The broadcast has the SMS retriever's shape: a SUCCESS status and the consent intent the
        // receiver must start for a result.
        context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, consent)
        }))
        // The receiver runs on the main looper, so the test waits until the screen has started the
        // consent intent for a result.
        Stand.await { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        // The reply is RESULT_OK with the whole SMS text as EXTRA_SMS_MESSAGE, not the bare code,
        // so the screen must pull the OTP out of the message itself.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
    }

    @Test
    fun newUserRegistersWithAadhaarAndMobileOtps() {
        val aadhaarOtp = aadhaarOtpScreen()
        // The Aadhaar OTP is taken from the last SMS sent to linkedMobile.
        aadhaarOtp.type(R.id.pinView, otpIn(smsTo(linkedMobile)))
        aadhaarOtp.type(R.id.etMobileNumber, linkedMobile)
        aadhaarOtp.click(R.id.rel_btnLogin)

        val details = open<RegisterActivity>(next(aadhaarOtp))
        // The name comes from the Aadhaar record and is already filled in, so the test types only
        // the other fields.
        assertEquals("Meena Devi", details.findViewById<android.widget.EditText>(R.id.etRegName).text.toString())
        details.type(R.id.etRegEmail, "meena@shop.example")
        details.type(R.id.etRegShopName, "Meena Store")
        details.type(R.id.etRegPincode, "302001")
        details.type(R.id.etRegPassword, "meena@1")
        details.type(R.id.etRegPin, "2468")
        details.click(R.id.btnRegister)

        val mobileOtp = open<OTPVerifyActivity>(next(details))
        // Nothing is typed into pinView here: the click that follows succeeds only on the OTP
        // taken from the retrieved message.
        smsArrives(mobileOtp, smsTo(linkedMobile))
        mobileOtp.click(R.id.rel_btnLogin)
        val verified = next(mobileOtp)
        // The verified mobile travels back in the "mobile" extra, and opening RegisterActivity
        // with it completes the registration.
        assertEquals(linkedMobile, verified.getStringExtra("mobile"))
        val done = open<RegisterActivity>(verified)
        assertEquals(LoginActivity::class.java.name, shadowOf(done).nextStartedActivity.component!!.className)
        assertEquals("Registration complete. Please login", ShadowToast.getTextOfLatestToast())
        // The new password logs in and the PIN is stored as cus_pin on the backend user found by
        // the mobile.
        assertTrue(Stand.canLogin(linkedMobile, "meena@1"))
        assertEquals("2468", Stand.backend.userByMobile(linkedMobile)!!.getString("cus_pin"))
    }

    @Test
    fun wrongOtpsAndATakenMobileAreRefused() {
        val aadhaarOtp = aadhaarOtpScreen()
        // As in the login test, the typed code is whichever of two fixed values differs from the
        // one sent.
        aadhaarOtp.type(R.id.pinView, if (otpIn(smsTo(linkedMobile)) == "000000") "111111" else "000000")
        aadhaarOtp.type(R.id.etMobileNumber, linkedMobile)
        aadhaarOtp.click(R.id.rel_btnLogin)
        // A wrong Aadhaar OTP gives only a "Failed" toast and leaves the screen open, which is why
        // the correct code can be retyped on it.
        Stand.await { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertNull(shadowOf(aadhaarOtp).nextStartedActivity)

        aadhaarOtp.type(R.id.pinView, otpIn(smsTo(linkedMobile)))
        aadhaarOtp.click(R.id.rel_btnLogin)
        val details = open<RegisterActivity>(next(aadhaarOtp))
        // 9876500001 already has an account, so the backend refuses the details and no OTP screen
        // starts.
        details.type(R.id.etRegMobile, "9876500001")
        details.type(R.id.etRegEmail, "meena@shop.example")
        details.type(R.id.etRegShopName, "Meena Store")
        details.type(R.id.etRegPincode, "302001")
        details.type(R.id.etRegPassword, "meena@1")
        details.type(R.id.etRegPin, "2468")
        details.click(R.id.btnRegister)
        Stand.await { ShadowToast.getTextOfLatestToast() == "Mobile number is already registered" }
        assertNull(shadowOf(details).nextStartedActivity)

        // The screen is opened directly with its expected OTP "123456" in the extras; the toast is
        // checked right after the click, without waiting, so the mismatch with "654321" is refused
        // on the click itself.
        val mobileOtp = open<OTPVerifyActivity>(Intent(context, OTPVerifyActivity::class.java)
            .putExtra("MOBILE", "mobile").putExtra("OTP", "123456").putExtra("Number", linkedMobile))
        mobileOtp.type(R.id.pinView, "654321")
        mobileOtp.click(R.id.rel_btnLogin)
        assertEquals("Please Enter Valid OTP", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(mobileOtp).nextStartedActivity)
    }
}
