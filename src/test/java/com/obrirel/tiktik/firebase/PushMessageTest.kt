/*
 * Feeds push messages to FirebaseMessageReceiver, started by Robolectric, and then reads the
 * notification manager's shadow to check what was posted. The checks cover the posted title and
 * text and the activity that the content intent resolves to, which the message's click action
 * chooses. The helper opened() reads back the one posted notification, so it only works while the
 * receiver keeps one notification at a time. A message without notification keys must post
 * nothing.
 */
package com.obrirel.tiktik.firebase

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.authentication.context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    /** A push message as Firebase delivers it, with its notification part and click action. */
    private fun push(title: String, body: String, clickAction: String) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", title)
        putString("gcm.n.body", body)
        putString("gcm.n.click_action", clickAction)
    })

    /** The activity that tapping the shown notification opens. */
    private fun opened(): String {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails when there is no notification or more than one, so the second push in the
        // first test must replace the first notification rather than add a new one.
        val notification = shadowOf(manager).allNotifications.single()
        val tap = shadowOf(notification.contentIntent).savedIntent
        // resolveActivity matches the saved tap intent against the manifest, so the click action
        // string picks the activity declared for it; !! fails the test when no activity handles
        // it.
        return context.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
    }

    @Test
    fun pushMessageShowsANotificationThatOpensTheRightDashboard() {
        val service = Robolectric.setupService(FirebaseMessageReceiver::class.java)
        service.onMessageReceived(push("Wallet credited", "Rs 500 added to your wallet", "com.obrirel.tiktik.RETAILER_DASHBOARD"))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The test expects the receiver to post under id 1000.
        val shown = shadowOf(shadowOf(manager).getNotification(1000))
        assertEquals("Wallet credited", shown.contentTitle)
        assertEquals("Rs 500 added to your wallet", shown.contentText)
        assertEquals(DashboardMainActivity::class.java.name, opened())

        service.onMessageReceived(push("New fund request", "A retailer asks for funds", "com.obrirel.tiktik.DISTRIBUTOR_DASHBOARD"))
        // Both the first and the second push end up as the one notification that opened() reads.
        assertEquals(DistributorORMasterMainActivity::class.java.name, opened())
    }

    @Test
    fun aDataOnlyMessagePostsNoNotification() {
        val service = Robolectric.setupService(FirebaseMessageReceiver::class.java)
        // The bundle has no gcm.n keys, so the message carries only data and the receiver has
        // nothing to show.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("wallet", "500") }))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
