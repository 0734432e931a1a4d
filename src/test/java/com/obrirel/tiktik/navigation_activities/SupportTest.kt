/*
 * Logs in as the second user without installApp and opens the support screen. Once its reply has
 * arrived, the test compares the list's rows, as rows renders them with '|' between texts, with
 * the two support contacts the backend holds.
 */
package com.obrirel.tiktik.navigation_activities

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.reports.ReportScreens.answered
import com.obrirel.tiktik.reports.ReportScreens.rows
import com.obrirel.tiktik.reports.ReportScreens.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @Test
    fun showsTheSupportContacts() {
        Stand.reset()
        Stand.login(ApplicationProvider.getApplicationContext(), "9876500002", "sunita@123")
        val activity = start(SupportActivity::class.java)
        // Rows are read only after answered, because the list is filled from the backend's reply.
        answered(activity)
        assertEquals(
            listOf("Customer Care|Call: 9876599001|Email: care@support.example|WhatsApp: 9876599001",
                "Distributor Desk|Call: 9876599002|Email: desk@support.example|WhatsApp: 9876599002"),
            rows(activity.findViewById<RecyclerView>(R.id.rvReport))
        )
    }
}
