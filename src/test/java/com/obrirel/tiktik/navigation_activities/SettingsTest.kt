/*
 * Turns on the voice alert, fingerprint and PIN switches in one settings screen, then opens a
 * second screen to show that all three states were kept, not just held in the first screen's
 * views. It also checks that the PIN switch makes the next app launch begin with PIN verification.
 */
package com.obrirel.tiktik.navigation_activities

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.authentication.PinVerificationActivity
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.launch
import com.obrirel.tiktik.authentication.open
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun switchesAreKeptAndThePinSwitchLocksTheNextLaunch() {
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500001", "ravi@123")
        val ids = listOf(R.id.switchVoiceAlert, R.id.switchFingerEnabled, R.id.switchPinEnabled)
        val settings = open<SettingsActivity>(Intent(context, SettingsActivity::class.java))
        ids.forEach { settings.click(it) }

        val again = open<SettingsActivity>(Intent(context, SettingsActivity::class.java))
        assertEquals(listOf(true, true, true), ids.map { again.findViewById<SwitchCompat>(it).isChecked })
        assertTrue(AppPrefs.getBooleanPref("is_voice_setting_on", context))
        // launch() returns the intent for the app's first screen; with the PIN switch on, that
        // intent must name the PIN verification activity.
        assertEquals(PinVerificationActivity::class.java.name, launch().component!!.className)
    }
}
