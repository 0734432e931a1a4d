/*
 * Follows a first run from the package's launch intent through each screen it leads to. Every
 * activity is built by hand with Robolectric.buildActivity, and the texts it shows are printed.
 * Each step starts the intent the previous screen started, so the test also proves which activity
 * follows which.
 */
package com.obrirel.tiktik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.authentication.SplashScreenActivity
import com.obrirel.tiktik.introslider.IntroSliderActivity
import com.obrirel.tiktik.multilanguage.MultiLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android does (the manifest's MAIN/LAUNCHER activity, against the backend
 * stand-in) and prints what each screen shows as a first run goes on to the login:
 * `mvn -B -q test -Dtest=StartAppTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun firstRunGoesFromTheLauncherThroughSlidesAndLanguageToLogin() {
        Stand.reset()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        Stand.installApp(context)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = start(launch)
        assertTrue(splash is SplashScreenActivity)
        // Advances the main looper's clock by one second so the delayed work the splash posted can
        // run, including the start read on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val intro = start(shadowOf(splash).nextStartedActivity)
        assertTrue(intro is IntroSliderActivity)
        val slides = (intro.findViewById<View>(R.id.vpIntro) as androidx.viewpager2.widget.ViewPager2).adapter!!.itemCount
        // One Next tap per slide, so the last tap goes past the final slide and starts the next
        // screen.
        repeat(slides) { intro.findViewById<View>(R.id.tvNext).performClick() }

        val language = start(shadowOf(intro).nextStartedActivity)
        assertTrue(language is MultiLanguageActivity)
        language.findViewById<View>(R.id.linearLayoutHindi).performClick()
        language.findViewById<View>(R.id.rel_move).performClick()

        val login = start(shadowOf(language).nextStartedActivity)
        assertTrue(login is LoginActivity)
        // The login title in Hindi proves that the language picked on the previous screen was
        // applied.
        assertEquals("लॉगिन", login.findViewById<TextView>(R.id.tv_login).text.toString())
    }

    /** Starts the activity an intent names and prints the texts it shows. */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible; the idle below
        // then runs any work posted during that.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${type.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
        return activity
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // branches print nothing.
        !view.isShown -> emptyList()
        // An empty TextView prints its hint in brackets, for example "[Mobile]", or is dropped if
        // it has no hint. Buttons are TextViews, so their labels are printed too.
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } ?: "" }).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull(view.contentDescription?.let { "($it)" })
    }
}
