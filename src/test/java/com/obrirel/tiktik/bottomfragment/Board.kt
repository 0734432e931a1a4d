package com.obrirel.tiktik.bottomfragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.authentication.context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The retailer dashboard's tests: the dashboard as login opens it for the seed retailer, its dialogs, what it opens. */
object Board {
    /** The retailer logged in (the stand-in's record changed first as a test needs), the dashboard started, its answers handled. */
    fun start(change: JSONObject.() -> Unit = {}): DashboardMainActivity {
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500001", "ravi@123")
        Stand.user("1001").change()
        return open()
    }

    /** The retailer logged in and the dashboard started with no network: nothing is asked of the stand-in. */
    fun offline(): DashboardMainActivity {
        Stand.reset()
        Stand.installApp(context)
        Stand.login(context, "9876500001", "ravi@123")
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        return open()
    }

    lateinit var controller: ActivityController<DashboardMainActivity>

    /** The dashboard started as login starts it (no extras); its answers handled. */
    fun open(): DashboardMainActivity {
        controller = Robolectric.buildActivity(DashboardMainActivity::class.java, Intent(context, DashboardMainActivity::class.java)).setup()
        settle()
        // the storage permission prompt it asks for is Android's: left unanswered, as the dashboard doesn't wait for it
        shadowOf(controller.get()).clearNextStartedActivities()
        ShadowToast.reset()
        return controller.get()
    }

    /** Idles until the stand-in has been asked nothing new for a while: the answers asked for are handled. */
    fun settle() {
        var seen = -1
        var since = 0L
        Stand.await {
            if (Stand.backend.calls.size != seen) { seen = Stand.backend.calls.size; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 300
        }
    }

    fun home(board: DashboardMainActivity) = board.supportFragmentManager.findFragmentById(R.id.fragment_contain) as HomeFragment

    /** Selects a tab of the home screen (0 Popular Services, 1 Banking Assists) as a user does; gives its page. */
    fun tab(board: DashboardMainActivity, index: Int): View {
        val home = home(board)
        home.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        settle()
        return home.childFragmentManager.fragments[index].requireView()
    }

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The class name of the screen the activity started next, if any. */
    fun opened(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun alert(): AlertDialog? = dialog() as? AlertDialog

    val AlertDialog.message: String get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps a button of the showing alert; then the stand-in's answers to what it asked. */
    fun press(which: Int = AlertDialog.BUTTON_POSITIVE) {
        alert()!!.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settle()
    }

    /** Picks an item of the showing list alert. */
    fun pick(item: Int) {
        alert()!!.listView.performItemClick(null, item, item.toLong())
        settle()
    }

    /** The paid activation: "Active" in the status alert, the fee shown, Pay, then one of the payment options offered. */
    fun activate(fee: String, options: List<String>, option: Int = 0) {
        press()
        val dialog = dialog()!!
        assertEquals(fee, dialog.findViewById<TextView>(R.id.tv_amount).text.toString())
        dialog.findViewById<View>(R.id.tv_pay).performClick()
        val offered = alert()!!.listView.adapter
        assertEquals(options, (0 until offered.count).map { offered.getItem(it).toString() })
        pick(option)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun wallet(): String = Stand.user("1001").getString("wallet")
}
