/*
 * Checks that a language choice made from the dashboard's language screen, opened with the "from"
 * extra set to "1", is required, saved and applied. A continue tap with nothing picked shows a
 * toast and starts nothing. Picking Bengali saves "bn" under LANGUAGE, and the dashboard started
 * next shows its settings label in Bengali.
 */
package com.obrirel.tiktik.multilanguage

import android.content.Intent
import android.widget.TextView
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.open
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The language chosen from a dashboard's drawer (a first run's choice: StartAppTest). */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    @Test
    fun languageChosenFromTheDashboardIsShownByTheNextScreens() {
        // The reset comes before install and login so that a language or session left by another
        // test cannot decide what these screens show.
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500002", "sunita@123")
        val language = open<MultiLanguageActivity>(Intent(context, MultiLanguageActivity::class.java).putExtra("from", "1"))
        language.click(R.id.rel_move)
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(language).nextStartedActivity)

        language.click(R.id.linearLayoutBengali)
        language.click(R.id.rel_move)
        assertEquals("bn", AppPrefs.getStringPref("LANGUAGE", context))
        val dashboard = open<DistributorORMasterMainActivity>(shadowOf(language).nextStartedActivity)
        assertEquals("সেটিংস", dashboard.findViewById<TextView>(R.id.tvSettings).text.toString())
    }
}
