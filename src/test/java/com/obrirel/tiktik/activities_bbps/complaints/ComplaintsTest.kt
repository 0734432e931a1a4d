/*
 * Opens the BBPS complaint registration and transaction search screens from their tiles on
 * BbpsServicesActivity, through Robolectric, and checks what each shows. fromServices clicks a
 * tile, checks the class of the started intent and builds that screen from it. Registration then
 * moves to the response screen through the same kind of captured intent, while search ends in an
 * AlertDialog.
 */
package com.obrirel.tiktik.activities_bbps.complaints

import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_bbps.bbps_new_activities.BbpsServicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComplaintsTest {
    /** The screen that a tile of the BBPS categories (started as Popular Services starts it) opens. */
    private fun <T : android.app.Activity> fromServices(tile: Int, screen: Class<T>): T {
        val services = Robolectric.buildActivity(BbpsServicesActivity::class.java).setup().get()
        services.findViewById<android.view.View>(tile).performClick()
        val intent = shadowOf(services).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun registerAComplaint() {
        val activity = fromServices(R.id.rl_complaint, ComplaintRegistrationActivity::class.java)
        val spinner = activity.findViewById<Spinner>(R.id.spinnerCompDisposition)
        // Seven dispositions are offered, and index 3 is the one for an amount deducted more than
        // once.
        assertEquals(7, spinner.adapter.count)
        spinner.setSelection(3)
        assertEquals("Amount deducted multiple times", spinner.selectedItem)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()

        // Submitting starts ComplaintResponseActivity, which is built from that intent so its
        // extras arrive.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ComplaintResponseActivity::class.java.name, intent.component!!.className)
        val response = Robolectric.buildActivity(ComplaintResponseActivity::class.java, intent).setup().get()
        assertEquals("Your complaint has been registered.", response.findViewById<TextView>(R.id.tvResponse).text.toString())
        response.findViewById<ImageView>(R.id.ivBackBtn).performClick()
        // The back arrow finishes the response screen.
        assertTrue(response.isFinishing)
    }

    @Test
    fun searchATransaction() {
        val activity = fromServices(R.id.rl_searchtxn, SearchTransactionActivity::class.java)
        // Submitting with no input shows an AlertDialog whose message contains this reference id
        // and whose positive button reads OK.
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Reference Id - 00182573537"))
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }
}
