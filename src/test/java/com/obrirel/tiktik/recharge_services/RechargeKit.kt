package com.obrirel.tiktik.recharge_services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the recharge and bill screens' tests share: the logged-in retailer, the pickers, the dialogs. */
object RechargeKit {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The retailer logged in on the device as Android has it ready (Stand.installApp). */
    fun login() {
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500001", "ravi@123")
    }

    /** Started as Frag_Popular_Service starts it: no extras. */
    fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls, Intent(context, cls)).setup().get()

    fun wallet(): String = Stand.user("1001").getString("wallet")

    fun records() = (0 until Stand.backend.data.getJSONArray("recharges").length()).map { Stand.backend.data.getJSONArray("recharges").getJSONObject(it) }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of a list as laid out on screen. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun row(rv: RecyclerView, text: String): View = rows(rv).first { text in texts(it) }

    fun latest(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun alert(): AlertDialog? = latest() as? AlertDialog

    fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.title(): String = findViewById<TextView>(R.id.alertTitle)!!.text.toString()

    /** Opens the operator sheet (once the operators have loaded) and picks one by name. */
    fun pickOperator(activity: Activity, loaded: () -> Boolean, name: String, field: Int = R.id.tvOperatorNameRec) {
        Stand.await { loaded() }
        activity.findViewById<View>(field).performClick()
        row(latest()!!.findViewById(R.id.rvspinner), name).performClick()
    }

    fun type(activity: Activity, vararg fields: Pair<Int, String>) = fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }

    /** Taps a button of the showing alert (its click arrives through the main looper). */
    fun press(which: Int = AlertDialog.BUTTON_POSITIVE) {
        alert()!!.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** OK in the confirm dialog, then the PIN typed and confirmed. */
    fun confirmWithPin(pin: String) {
        press()
        val pinDialog = latest()!!
        pinDialog.findViewById<EditText>(R.id.etPin).setText(pin)
        pinDialog.findViewById<View>(R.id.tvConfirmPin).performClick()
    }

    /** Waits for the dialog a payment ends with. */
    fun awaitAlert(title: String): AlertDialog {
        Stand.await { alert()?.title() == title }
        return alert()!!
    }
}
