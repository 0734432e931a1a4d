/*
 * Drives the retailer dashboard (DashboardMainActivity) through Robolectric, from the screen that
 * Board.start() returns, and checks each result against the stub backend in Stand.backend,
 * AppPrefs, started intents, toasts and dialogs. Each test opens its own dashboard with start(),
 * sometimes with a lambda that edits the user record first, and then acts on views or dialogs.
 * Intents are read with shadowOf(board).nextStartedActivity or opened(board), which consume them
 * one launch at a time, so the order of those reads follows the order of the clicks. Asynchronous
 * work is let through by settle() or by idling the main looper before the next assertion.
 */
package com.obrirel.tiktik.bottomfragment

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.authentication.SplashScreenActivity
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.error
import com.obrirel.tiktik.authentication.next
import com.obrirel.tiktik.authentication.type
import com.obrirel.tiktik.bottomfragment.Board.alert
import com.obrirel.tiktik.bottomfragment.Board.dialog
import com.obrirel.tiktik.bottomfragment.Board.message
import com.obrirel.tiktik.bottomfragment.Board.opened
import com.obrirel.tiktik.bottomfragment.Board.press
import com.obrirel.tiktik.bottomfragment.Board.settle
import com.obrirel.tiktik.bottomfragment.Board.start
import com.obrirel.tiktik.bottomfragment.Board.text
import com.obrirel.tiktik.bottomfragment.Board.toast
import com.obrirel.tiktik.multilanguage.MultiLanguageActivity
import com.obrirel.tiktik.navigation_activities.BookOrderAddress
import com.obrirel.tiktik.navigation_activities.SettingsActivity
import com.obrirel.tiktik.navigation_activities.SupportActivity
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.user_profile.ProfileActivity
import com.obrirel.tiktik.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.Backend
import java.io.IOException
import java.net.URL
import java.time.Duration
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioSystem

/** The retailer dashboard (DashboardMainActivity): drawer, top bar, bottom bar, voice, login notification, forced logout. */
@RunWith(RobolectricTestRunner::class)
class RetailerDashboardTest {
    /**
     * The base URL with a trailing "index.php" cut off, giving the folder that uploaded files are
     * served from; if the URL does not end in "index.php", removeSuffix leaves it unchanged.
     */
    private val files get() = Stand.backend.baseUrl.removeSuffix("index.php")

    @Test
    fun showsTheUserAndTheLoginNotificationOnce() {
        val board = start()
        val drawer = board.findViewById<View>(R.id.navigation_view_dashboard)
        // The drawer header shows the logged-in user's name, mobile, outlet and id, with the id
        // prefixed by "Id :-".
        assertEquals(listOf("Ravi Kumar", "9876500001", "Ravi Mobile Point", "Id :-1001"),
            listOf(R.id.tvCustName, R.id.tvCustMobile, R.id.tvOutletName, R.id.tvId).map { drawer.text(it) })
        // Opening the dashboard asks for the storage write permission and nothing else.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(board).lastRequestedPermission.requestedPermissions.toList())
        // Starts at -1, which is not a DrawerLayout state, so the later assertion proves that the
        // listener actually fired.
        var drawerState = -1
        board.findViewById<DrawerLayout>(R.id.mDrawerLayout).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { drawerState = newState }
        })
        board.click(R.id.ivHamburgerBtn)
        // Robolectric does not run the drawer's slide animation, so the settling state is what a
        // hamburger click is seen to produce.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState)

        // The login notification is already showing as a dialog once the dashboard is up.
        val popup = dialog()!!
        assertEquals("Order the TikTik counter stand for your shop", popup.findViewById<TextView>(R.id.tv_notification).text)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.tv_book).visibility)
        popup.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(popup.isShowing)
        // Opening the dashboard again must not bring the notification back, because it is shown
        // once.
        Board.open()
        assertNull(dialog())
    }

    @Test
    fun bookingFromTheNotificationRecordsTheOrder() {
        val board = start()
        dialog()!!.findViewById<View>(R.id.tv_book).performClick()
        val intent = shadowOf(board).nextStartedActivity
        assertEquals(BookOrderAddress::class.java.name, intent.component!!.className)
        // The image extra is the stand picture under the uploads folder, built from files: the
        // base URL without "index.php" plus "uploads/notification/stand.png".
        assertEquals(files + "uploads/notification/stand.png", intent.getStringExtra("notification_image"))
        // The dashboard finishes itself when it hands over to the booking screen.
        assertTrue(board.isFinishing)

        val book = Robolectric.buildActivity(BookOrderAddress::class.java, intent).setup().get()
        // Pairs are in the order the booking form validates them: each click reports only the
        // first field that is still wrong.
        val fields = listOf(R.id.etBookName to "Invalid Name", R.id.etBookEmail to "Invalid Email", R.id.etBookMobile to "Invalid Mobile",
            R.id.etBookAddress to "Invalid Address", R.id.etBookPincode to "Invalid Pincode")
        val values = listOf("Ravi Kumar", "ravi@shop.example", "9876500001", "12 Market Road, Jaipur", "302001")
        // A five-digit mobile number is typed up front, so the mobile check fails on a wrong
        // length and not only on an empty field.
        book.type(R.id.etBookMobile, "12345")
        // Each pass clicks Book, expects the error on the next field in order, then fills that
        // field so the following click moves on to the next one.
        fields.forEachIndexed { i, (field, message) ->
            book.click(R.id.btnBook)
            assertEquals(message, book.error(field))
            book.type(field, values[i])
        }
        // While any field was invalid, no booking request reached the backend.
        assertFalse("/appapi/bookNotificationOrder" in Stand.backend.calls)
        book.click(R.id.btnBook)
        assertEquals(DashboardMainActivity::class.java.name, next(book).component!!.className)
        assertEquals("Your order has been booked", toast())
        // The first stored booking carries the customer id, the notification text and each form
        // value exactly as typed.
        val order = Stand.backend.data.getJSONArray("book_orders").getJSONObject(0)
        assertEquals(listOf("1001", "Order the TikTik counter stand for your shop", "Ravi Kumar", "9876500001", "12 Market Road, Jaipur", "302001"),
            listOf("cus_id", "description", "name", "mobile", "address", "pincode").map { order.getString(it) })
        // After a booking the flag is set, and this is what keeps the notification from showing on
        // later visits.
        assertTrue(AppPrefs.getBooleanPref("isFirstTimeNotification", context))
    }

    @Test
    fun voiceMessagePlaysPausesAndEnds() {
        val board = start()
        val play = board.findViewById<View>(R.id.ivPlay)
        val pause = board.findViewById<View>(R.id.ivPause)
        // Confirms that the stub backend really serves a WAVE file at the dashboard's audio URL.
        assertEquals(AudioFileFormat.Type.WAVE, AudioSystem.getAudioFileFormat(URL(board.audioUrl)).type)
        // The data source keyed by the same URL, kept so an error can be attached to it later.
        val voice = DataSource.toDataSource(board.audioUrl)
        board.click(R.id.ivPlay)
        // Idling the main looper lets the player finish preparing, so it is playing by the time
        // the assertion runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(board.mp.isPlaying)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(play.visibility, pause.visibility))
        board.click(R.id.ivPause)
        assertFalse(board.mp.isPlaying)
        board.click(R.id.ivPlay)
        assertTrue(board.mp.isPlaying)
        // Advancing the looper six seconds lets playback reach its end, which hides pause and
        // shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(board.mp.isPlaying)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(play.visibility, pause.visibility))
        // played to its end, it plays again
        board.click(R.id.ivPlay)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(board.mp.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        // a message that can't be fetched plays nothing, and pause says so
        ShadowMediaPlayer.addException(voice, IOException("unreachable"))
        board.click(R.id.ivPlay)
        board.click(R.id.ivPause)
        // Pausing when nothing is playing shows a toast instead of pausing.
        assertEquals("Audio has not played", toast())
        Board.controller.destroy()
        // Destroying the activity releases the player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(board.mp).state)
    }

    @Test
    fun drawerAndTopBarOpenTheirScreens() {
        val board = start()
        // Each entry is a drawer row or top-bar icon and the screen it must start, compared by
        // class name; Home reopens the dashboard itself.
        mapOf(R.id.tvProfile to ProfileActivity::class.java, R.id.tvSettings to SettingsActivity::class.java,
            R.id.tv_reports to ReportsActivity::class.java, R.id.tvSupport to SupportActivity::class.java,
            R.id.ivProfile to ProfileActivity::class.java, R.id.ivQrCode to CashAtPosActivity::class.java,
            R.id.tvHome to DashboardMainActivity::class.java
        ).forEach { (row, screen) ->
            board.click(row)
            assertEquals(screen.name, opened(board))
        }
        board.click(R.id.tvShare)
        val chooser = shadowOf(board).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share chooser wraps an ACTION_SEND whose text ends with the app's store link.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.obrirel.tiktik"))

        board.click(R.id.tvNavLanguage)
        val language = shadowOf(board).nextStartedActivity
        assertEquals(MultiLanguageActivity::class.java.name, language.component!!.className)
        // The language screen is started with the "from" extra set to "1".
        assertEquals("1", language.getStringExtra("from"))
    }

    @Test
    fun logoutAsksThenEndsTheSession() {
        val board = start()
        // The session token is saved before logout so it can be replayed against the backend
        // afterwards.
        val token = AppPrefs.getStringPref("token", context)!!
        board.click(R.id.tv_logout)
        assertEquals("Do you want to Log Out?", alert()!!.message)
        press(AlertDialog.BUTTON_NEGATIVE)
        // Cancelling the confirmation sends no logout request.
        assertFalse("/appapi/userlogout" in Stand.backend.calls)

        board.click(R.id.tv_logout)
        // With no argument, press() answers the confirmation with its default button here, which
        // goes ahead with the logout.
        press()
        assertEquals(LoginActivity::class.java.name, opened(board))
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))
        // Logout clears the login flag and empties the stored user model.
        assertEquals("", AppPrefs.getStringPref("userModel", context))
        // The old token, replayed to the dashboard endpoint, now gets the expired-token reply, so
        // the session ended on the server as well.
        assertEquals(Backend.EXPIRED_TOKEN, Stand.backend.dispatch("/appapi/dashboard", mapOf("token" to token)).getString("message"))
    }

    @Test
    fun bottomBarOpensItsPages() {
        val board = start()
        val bar = board.findViewById<BottomNavigationView>(R.id.navigationBar)
        // Selecting an item only schedules the fragment change, and settle() lets it and its page
        // load finish before any check.
        fun select(item: Int) = bar.setSelectedItemId(item).also { settle() }
        fun page() = board.supportFragmentManager.findFragmentById(R.id.fragment_contain)!!

        select(R.id.offers)
        assertTrue(page() is OffersFragment)
        select(R.id.aboutus)
        // The About Us page shows the text seeded in the backend's pages data; Scan to Pay works
        // the same way.
        assertEquals(Stand.backend.data.getJSONObject("pages").getString("about"), page().requireView().text(R.id.tv_aboutUs))
        select(R.id.scan_to_pay)
        assertEquals(Stand.backend.data.getJSONObject("pages").getString("scan_to_pay"), page().requireView().text(R.id.tv_scanToPay))
        select(R.id.navigation_home)
        assertTrue(page() is HomeFragment)

        // demo video: the YouTube app, or its store page when it is missing
        select(R.id.demo_vedio)
        // Robolectric's package manager starts without YouTube, so the demo item first shows a
        // toast and then offers to install it.
        assertEquals("Youtube is not installed in your phone.", toast())
        assertEquals("YOUTUBE App is not installed.\nDo you want to install the app?", alert()!!.message)
        press()
        // Accepting the offer opens the YouTube store page through a market: link.
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(board).nextStartedActivity.dataString)
        // Once the YouTube package is registered, the same item opens the channel in the YouTube
        // app instead.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
        select(R.id.demo_vedio)
        val video = shadowOf(board).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "com.google.android.youtube", "http://youtube.com/channel/EXAMPLE_CHANNEL_ID"),
            listOf(video.action, video.`package`, video.dataString))
    }

    @Test
    fun backFromABottomBarPageShowsHomeThenLeaves() {
        val board = start()
        board.findViewById<BottomNavigationView>(R.id.navigationBar).selectedItemId = R.id.offers
        settle()
        // Back from a non-home page swaps Home in and keeps the dashboard open; a second back,
        // from Home, finishes it.
        board.onBackPressed()
        settle()
        assertTrue(board.supportFragmentManager.findFragmentById(R.id.fragment_contain) is HomeFragment)
        assertFalse(board.isFinishing)
        board.onBackPressed()
        assertTrue(board.isFinishing)
    }

    @Test
    fun whatsAppSupportOpensTheChatWithTheSupportNumber() {
        val board = start()
        board.click(R.id.iv_whatsapp)
        assertEquals("Whatsapp app not installed in your phone", toast())
        // Without WhatsApp installed, the button shows a toast and starts nothing.
        assertNull(shadowOf(board).nextStartedActivity)

        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        board.click(R.id.iv_whatsapp)
        val chat = shadowOf(board).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        // The chat link carries the support number as built, country code and space included.
        assertEquals("https://api.whatsapp.com/send?phone=+91 9876599002", chat.dataString)
    }

    @Test
    fun inactiveOrLoggedOutUserIsSentToLogin() {
        // An inactive status raises two alerts, one from the dashboard and one from the Home page,
        // so all shown dialogs are searched instead of only the latest one.
        val board = start { put("status", "inactive") }
        val messages = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { it.message }
        assertTrue(messages.toString(), "User is Inactive" in messages && "User is Inactive or Logged Out" in messages)
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().first { it.message == "User is Inactive" }
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive answer's follow-up runs on the main looper, so it is idled before checking
        // that the dashboard finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(board.isFinishing)
        assertEquals(LoginActivity::class.java.name, opened(board))
        // Home's own dialog, answered first, also leaves the dashboard
        val again = start { put("status", "inactive") }
        // Answering the Home page's alert first also ends the session, clearing the login flag and
        // emptying the stored token.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.message == "User is Inactive or Logged Out" }
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.isFinishing)
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))
        assertEquals("", AppPrefs.getStringPref("token", context))

        // A login_status of "loggedout" gives a distinct admin-logout message.
        start { put("login_status", "loggedout") }
        assertEquals("Logged Out by Admin", alert()!!.message)
    }

    @Test
    fun expiredTokenSendsTheUserBackToTheStart() {
        // The lambda passes its own user record to forgetTokens, so the dashboard's first requests
        // come back as an expired token.
        val board = start { Stand.backend.forgetTokens(this) }
        assertEquals(context.getString(R.string.error_expired_token), alert()!!.message)
        press()
        val restart = shadowOf(board).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, restart.component!!.className)
        // The splash screen is started with CLEAR_TASK, so no earlier screen remains under it, and
        // the login flag is cleared.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))
    }
}
