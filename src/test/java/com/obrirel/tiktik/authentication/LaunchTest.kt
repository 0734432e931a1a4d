/*
 * Checks where the app's launch leads after Stand is reset and the app installed, with a user
 * logged in by each test. Each test first sets backend data or AppPrefs flags, then compares the
 * class of the intent launch() gives. Two tests open that screen and go on to the dashboard, one
 * through Aadhaar OTP verification and one through the fingerprint lock.
 */
package com.obrirel.tiktik.authentication

import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.widget.TextView
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.signup.AadharVerificationActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Where the launcher leads a user already logged in (a fresh install: StartAppTest). */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        Stand.reset()
        Stand.installApp(context)
    }

    @Test
    fun loggedInRetailerGoesToTheRetailerDashboard() {
        Stand.login(context, "9876500001", "ravi@123")
        // A logged-in retailer lands on DashboardMainActivity.
        assertEquals(DashboardMainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun loggedInDistributorGoesToTheDistributorDashboard() {
        Stand.login(context, "9876500002", "sunita@123")
        // This login leads to DistributorORMasterMainActivity rather than the retailer dashboard.
        assertEquals(DistributorORMasterMainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun userWithThePinLockGoesToThePinScreen() {
        Stand.login(context, "9876500001", "ravi@123")
        // With the PIN flag set in AppPrefs, the logged-in retailer is sent to the PIN screen
        // first.
        AppPrefs.putBooleanPref("isPinEnabled", true, context)
        assertEquals(PinVerificationActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun userWithoutKycGoesToAadhaarVerificationWhichCompletesIt() {
        // The KYC status is set to pending before the login, so the login sees it.
        Stand.user("1001").put("adhaar_kyc_status", "pending")
        Stand.login(context, "9876500001", "ravi@123")
        val aadhaar = open<AadharVerificationActivity>(launch())
        // Opening the Aadhaar screen this way stores login as fromPage in AppPrefs.
        assertEquals("login", AppPrefs.getStringPref("fromPage", context))

        aadhaar.type(R.id.etAadharNumber, "345678901234")
        aadhaar.click(R.id.btnGetOtp)
        val otpScreen = open<OTPVerifyActivity>(next(aadhaar))
        // The OTP is read from the SMS sent to the retailer's mobile.
        otpScreen.type(R.id.pinView, otpIn(smsTo("9876500001")))
        otpScreen.type(R.id.etMobileNumber, "9876500001")
        otpScreen.click(R.id.rel_btnLogin)

        assertEquals(DashboardMainActivity::class.java.name, next(otpScreen).component!!.className)
        assertEquals("Aadhaar verified successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("complete", Stand.user("1001").getString("adhaar_kyc_status"))
        // With KYC now complete, a fresh launch goes straight to the dashboard.
        assertEquals(DashboardMainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun userWithTheFingerprintLockIsUnlockedByARecognisedFinger() {
        Stand.login(context, "9876500001", "ravi@123")
        AppPrefs.putBooleanPref("isFingerPrintEnabled", true, context)
        // The fingerprint shadow reports hardware present and one enrolled fingerprint before the
        // lock screen opens.
        val sensor = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java)).apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        val lock = open<PinVerificationActivity>(launch())

        sensor.authenticationFails()
        // A failed match toasts and starts nothing.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(lock).nextStartedActivity)
        sensor.authenticationSucceeds()
        // Each check advances the main looper by 100 ms so that work scheduled on it for later can
        // run, until a started activity is queued.
        Stand.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shadowOf(lock).peekNextStartedActivity() != null }
        assertEquals(DashboardMainActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
    }
}
