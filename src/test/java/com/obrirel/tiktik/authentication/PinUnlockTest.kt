/*
 * Tests for the PIN screen that the launcher opens once a logged-in user has isPinEnabled set.
 * setUp logs in through Stand, sets the pref, lets the splash run through launch() and opens
 * whatever it started as a PinVerificationActivity. Each test types into etPin, clicks btnLogin or
 * the forgot link, and checks the toast, the field error, Stand.backend.calls or the started
 * intent.
 */
package com.obrirel.tiktik.authentication

import android.net.ConnectivityManager
import android.view.View
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The PIN lock that the settings switch on: the launcher opens the PIN screen. */
@RunWith(RobolectricTestRunner::class)
class PinUnlockTest {
    /**
     * Set afresh by setUp for each test, so no test sees another's typed PIN or started
     * activities.
     */
    private lateinit var pin: PinVerificationActivity

    @Before
    fun setUp() {
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500001", "ravi@123")
        // The pref is set before launch(), since the splash decides what to open; if it opened
        // anything else, assigning the result to pin would fail the cast.
        AppPrefs.putBooleanPref("isPinEnabled", true, context)
        pin = open(launch())
    }

    @Test
    fun rightPinUnlocksTheDashboard() {
        // "1234" is a PIN that Stand accepts for this user, as the dashboard intent and the "PIN
        // verified" toast show.
        pin.type(R.id.etPin, "1234")
        pin.click(R.id.btnLogin)
        assertEquals(DashboardMainActivity::class.java.name, next(pin).component!!.className)
        assertEquals("PIN verified", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyOrWrongPinIsRefused() {
        pin.click(R.id.btnLogin)
        // The empty PIN is refused with the OTP wording on the PIN field, and the verifyPin path
        // never reaches Stand.backend.calls.
        assertEquals("Please Enter Valid OTP", pin.error(R.id.etPin))
        assertFalse("/appapi/verifyPin" in Stand.backend.calls)

        pin.type(R.id.etPin, "9999")
        pin.click(R.id.btnLogin)
        // A wrong PIN is refused by the backend's answer, which arrives asynchronously, so the
        // test waits for any toast before reading it.
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pin).nextStartedActivity)
    }

    @Test
    fun offlineThePinScreenHidesTheOverlay() {
        // Network is cut after the screen is open, so only the click meets the offline check.
        shadowOf(pin.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pin.type(R.id.etPin, "1234")
        pin.click(R.id.btnLogin)
        assertEquals(pin.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast())
        assertNotEquals(View.VISIBLE, pin.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun forgotPinOpensFromThePinScreen() {
        pin.click(R.id.tvForgotPin)
        val started = shadowOf(pin).nextStartedActivity
        assertEquals(ForgotPassword::class.java.name, started.component!!.className)
        assertEquals("ForgotPin", started.getStringExtra("Forgot"))
    }
}
