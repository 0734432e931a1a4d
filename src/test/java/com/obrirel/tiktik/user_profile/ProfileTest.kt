/*
 * Checks the profile screen of a logged-in retailer: what it shows, and changing the PIN and the
 * password through the backend. setUp waits until the email and PAN fields are filled and then
 * clears the recorded calls, so each test sees only the requests caused by its own taps. A
 * successful change is checked in three places: the backend user or a fresh login, the UserModel
 * JSON saved in AppPrefs, and the form. After each tap that sends a request, answered(activity)
 * waits for the reply.
 */
package com.obrirel.tiktik.user_profile

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.reports.ReportScreens.answered
import com.obrirel.tiktik.reports.ReportScreens.start
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A getter, so the application context is looked up on each use.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var activity: ProfileActivity

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
        activity = start(ProfileActivity::class.java)
        // Waiting on both fields makes sure each part of the screen has been filled before any
        // test reads or types.
        Stand.await { text(R.id.tvEmail).isNotEmpty() && text(R.id.tvPan).isNotEmpty() }
        // Clearing after the loads leaves the call log empty, which the last test relies on to
        // prove nothing was sent.
        Stand.backend.calls.clear()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Each pair maps a field id to the text to set; the pairs are applied in order, and fields not
     * named keep their current text.
     */
    private fun type(vararg fields: Pair<Int, String>) = fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Parses the UserModel JSON kept under "userModel", so a test can confirm that a change was
     * also saved on the device.
     */
    private fun stored() = Gson().fromJson(AppPrefs.getStringPref("userModel", context), UserModel::class.java)

    @Test
    fun showsTheUserAndTheKycDetails() {
        assertEquals(listOf("Ravi Kumar", "Mobile: 9876500001", "Email: ravi@shop.example", "Outlet: Ravi Mobile Point", "User Type: retailer",
            "Aadhaar: XXXX XXXX 4321", "PAN: ABCPK1234F", "Date of Birth: 1988-04-12", "Address: 12 Market Road, Jaipur, Rajasthan 302001, India"),
            listOf(R.id.tvName, R.id.tvMobile, R.id.tvEmail, R.id.tvOutlet, R.id.tvUserType, R.id.tvAadhaar, R.id.tvPan, R.id.tvDob, R.id.tvAddress).map { text(it) })
    }

    @Test
    fun changePinTakesEffect() {
        type(R.id.etOldPin to "1234", R.id.etNewPin to "5678", R.id.etConfirmPin to "5678")
        click(R.id.btnChangePin)
        answered(activity)
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast())
        // "1001" is this retailer's user id, as the users list shows it.
        assertEquals("5678", Stand.user("1001").getString("cus_pin"))
        assertEquals("5678", stored().cus_pin)
        // After a successful change the new-PIN field is cleared.
        assertEquals("", text(R.id.etNewPin))
    }

    @Test
    fun changePasswordTakesEffect() {
        type(R.id.etOldPassword to "ravi@123", R.id.etNewPassword to "ravi#2024", R.id.etConfirmPassword to "ravi#2024")
        click(R.id.btnChangePassword)
        answered(activity)
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(Stand.canLogin("9876500001", "ravi#2024"))
        // The old password must stop working, not just the new one start working.
        assertFalse(Stand.canLogin("9876500001", "ravi@123"))
        assertEquals("ravi#2024", stored().cus_pass)
    }

    @Test
    fun aWrongOldPinOrPasswordIsRefused() {
        type(R.id.etOldPin to "1111", R.id.etNewPin to "5678", R.id.etConfirmPin to "5678")
        click(R.id.btnChangePin)
        answered(activity)
        assertEquals("Old PIN is incorrect", ShadowToast.getTextOfLatestToast())
        type(R.id.etOldPassword to "wrong-one", R.id.etNewPassword to "ravi#2024", R.id.etConfirmPassword to "ravi#2024")
        click(R.id.btnChangePassword)
        answered(activity)
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast())
        // After both refusals nothing has changed: the PIN is still 1234 in the backend and in
        // prefs, and the old password still logs in.
        assertEquals("1234", Stand.user("1001").getString("cus_pin"))
        assertTrue(Stand.canLogin("9876500001", "ravi@123"))
        assertEquals("1234", stored().cus_pin)
    }

    @Test
    fun mismatchedOrShortEntriesAreNotSent() {
        type(R.id.etOldPin to "1234", R.id.etNewPin to "5678", R.id.etConfirmPin to "5679")
        click(R.id.btnChangePin)
        // Field checks run before any send; a confirm PIN that differs gets the error.
        assertEquals("PIN does not match", activity.findViewById<EditText>(R.id.etConfirmPin).error.toString())
        type(R.id.etOldPin to "123")
        click(R.id.btnChangePin)
        assertEquals("Enter 4 digit PIN", activity.findViewById<EditText>(R.id.etOldPin).error.toString())
        type(R.id.etOldPassword to "ravi@123", R.id.etNewPassword to "abc", R.id.etConfirmPassword to "abc")
        click(R.id.btnChangePassword)
        assertEquals("Password must be at least 6 characters", activity.findViewById<EditText>(R.id.etNewPassword).error.toString())
        type(R.id.etNewPassword to "ravi#2024", R.id.etConfirmPassword to "ravi#2025")
        click(R.id.btnChangePassword)
        assertEquals("Password does not match", activity.findViewById<EditText>(R.id.etConfirmPassword).error.toString())
        // None of the four attempts reached the backend.
        assertEquals(emptyList<String>(), Stand.backend.calls)
    }
}
