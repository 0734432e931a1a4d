package com.obrirel.tiktik.dmt

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.objects

/** What the DMT tests share: the seeded senders, a retailer's login and the steps a user takes on these screens. */
object Dmt {
    const val ICICI_SENDER = "9812300001"
    const val AVENUE_SENDER = "9812300002"
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The retailer logged in, with what the dashboard stores (api_name) and the sender login stores (dmtMobile). */
    fun login(apiName: String = "ICICI", sender: String = ICICI_SENDER) {
        Stand.login(context, "9876500001", "ravi@123")
        AppPrefs.putStringPref("api_name", apiName, context)
        AppPrefs.putStringPref("dmtMobile", sender, context)
        Stand.backend.calls.clear()
    }

    fun token(): String = AppPrefs.getStringPref("token", context)!!

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(context, cls)): T =
        Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

    /** The beneficiary list as the sender login opens it. */
    fun payees(apiName: String, sender: String): DmtBenificiaryActivity =
        start(DmtBenificiaryActivity::class.java, Intent().putExtra("dmtMobile", sender).putExtra("api_name", apiName))

    /** Lets answers still in flight arrive (screens that ask twice on start). */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The list's rows, laid out as the screen would show them. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Waits for the list to hold count rows and for any second answer, then gives the rows. */
    fun loaded(list: RecyclerView, count: Int): List<View> {
        Stand.await { list.adapter?.itemCount == count }
        settle()
        return rows(list)
    }

    fun wallet(): String = Stand.user("1001").getString("wallet")

    fun transfers(): List<JSONObject> = Stand.backend.data.getJSONArray("dmt_transfers").objects()

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun message(dialog: Dialog): String = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /** Waits for a dialog other than the one showing now. */
    fun nextDialog(previous: Dialog? = ShadowDialog.getLatestDialog()): Dialog {
        Stand.await { ShadowDialog.getLatestDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }
}
