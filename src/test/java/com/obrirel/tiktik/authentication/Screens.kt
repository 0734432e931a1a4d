package com.obrirel.tiktik.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.Stand
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start area's tests: opening screens as Android does, typing and clicking. */
val context: Context get() = ApplicationProvider.getApplicationContext()

/** Starts the activity that an intent names. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** Starts the app from its launcher as Android does; gives what the splash opens when its time is up. */
fun launch(): Intent {
    val splash = open<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return shadowOf(splash).nextStartedActivity
}

/** Waits until the activity starts another (after the stand-in's answer) and gives its intent. */
fun next(activity: Activity): Intent {
    Stand.await { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.error(id: Int): String? = findViewById<EditText>(id).error?.toString()

fun smsTo(mobile: String): String = Stand.backend.lastSms(mobile)!!

fun otpIn(sms: String): String = Regex("\\d{6}").find(sms)!!.value
