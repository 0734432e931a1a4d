package com.obrirel.tiktik.reports

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the tests of the reports, my users and support do on their screens. */
object ReportScreens {
    fun <T : Activity> start(screen: Class<T>): T =
        Robolectric.buildActivity(screen, Intent(ApplicationProvider.getApplicationContext(), screen)).setup().get()

    /** Waits until the screen's progress bar is hidden: the stand-in's answer has been handled. */
    fun answered(activity: Activity) =
        Stand.await { activity.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }

    /** Each row of the list as its visible texts joined by "|", each made and bound as the list makes it. */
    @Suppress("UNCHECKED_CAST")
    fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { texts(holder(list, it).itemView).joinToString("|") }
    }

    @Suppress("UNCHECKED_CAST")
    fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Picks a date (day, month 1-12, year) in the picker that the date field opens. */
    fun pickDate(activity: Activity, field: Int, day: Int, month: Int, year: Int) {
        activity.findViewById<TextView>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses the dates and presses Go. */
    fun between(activity: Activity, from: Triple<Int, Int, Int>, to: Triple<Int, Int, Int>) {
        pickDate(activity, R.id.tvSelectFromDate, from.first, from.second, from.third)
        pickDate(activity, R.id.tvSelectToDate, to.first, to.second, to.third)
        activity.findViewById<View>(R.id.btnGo).performClick()
    }
}
