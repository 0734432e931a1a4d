/*
 * Drives the day book screen under Robolectric against the in-process Stand backend. setUp resets
 * the backend, logs in a retailer and posts two wallet movements, so today's report has known rows
 * and totals. The first test checks that the report groups today's movements by kind into three
 * rows. The second checks that a from date later than today sends nothing, by comparing the count
 * of recorded backend calls before and after tapping Go.
 */
package com.obrirel.tiktik.reports.recharge_reports

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DayBookTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
        // The calls below need the token that login stored; `!!` makes setUp fail at once if none
        // was saved.
        val token = AppPrefs.getStringPref("token", context)!!
        // A payout of 300 to the wallet plus a move of 100 to the main wallet should give one
        // "Main wallet credit" row with 2 transactions totalling 300 + 100 = 400.
        Stand.backend.dispatch("/aeps/submitPayoutRequest", mapOf("token" to token, "type" to "payoutToWallet", "amount" to "300"))
        Stand.backend.dispatch("/aeps/moveAdharBalance", mapOf("token" to token, "move_to_wallet" to "mainWallet", "amount" to "100"))
    }

    private fun start() = Robolectric.buildActivity(DayBookActivity::class.java, Intent(context, DayBookActivity::class.java)).setup().get()

    @Test
    fun todaysMovementsByKind() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.rvReport)
        Stand.await { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        val rows = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Row order is not asserted, so the wallet row is found by its title; `single` fails if
        // that title appears on zero rows or on more than one.
        val wallet = rows.single { it.findViewById<TextView>(R.id.tvTitle).text == "Main wallet credit" }
        assertEquals("Transactions: 2", wallet.findViewById<TextView>(R.id.tvDetails).text.toString())
        assertEquals("₹ 400.00", wallet.findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals(setOf("Main wallet credit", "AEPS wallet debit", "Aadhaar pay wallet debit"), rows.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }.toSet())
    }

    @Test
    fun datesInTheWrongOrderAreRefused() {
        val activity = start()
        // The screen requests the day book when it starts. The test waits for that request before
        // taking its baseline, otherwise a late reply would be counted as a call caused by Go.
        Stand.await { "/appapi/userdaybook" in Stand.backend.calls }
        val calls = Stand.backend.calls.size
        // 86_400_000 ms is one day, so this is tomorrow's date in the dd/MM/yyyy form the field
        // uses.
        val tomorrow = SimpleDateFormat("dd/MM/yyyy").format(Date(System.currentTimeMillis() + 86_400_000))
        activity.findViewById<TextView>(R.id.tvSelectFromDate).text = tomorrow
        activity.findViewById<Button>(R.id.btnGo).performClick()
        assertEquals(calls, Stand.backend.calls.size)
    }
}
