/*
 * Checks the QR screens: QRCodeActivity, CashAtPosActivity, and CashAtPosFragment placed in a bare
 * AppCompatActivity. setUp installs MediaStoreStandIn, which records every image written through
 * the media store by its URI, and its writable flag makes those writes fail. share() taps Share,
 * unwraps the chooser and requires that a non-empty JPEG was written for the attached URI. Tests
 * that decode real pixels with ZXing run in native graphics mode. The failure tests block storage
 * by putting a file named SmallAds where the picture folder goes, and user 9876500002 has no QR.
 */
package com.obrirel.tiktik.fund_services

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.bottomfragment.CashAtPosActivity
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.bottomfragment.CashAtPosFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.server.MediaStoreStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private lateinit var media: MediaStoreStandIn

    @Before
    fun setUp() {
        Stand.reset()
        // The returned object holds every image written during the test, keyed by URI, so share()
        // can look the attachment up.
        media = MediaStoreStandIn.install()
    }

    /** Taps Share and returns the image intent that the chooser carries. */
    private fun share(activity: AppCompatActivity): Intent {
        activity.findViewById<LinearLayout>(R.id.ll_shareQr).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // getValue throws when nothing was written under that URI, and the size check rules out an
        // empty image.
        assert(media.images.getValue(image).size() > 0)
        return send
    }

    @Test
    fun myQrIsShownAndShared() {
        Stand.login(context, "9876500001", "ravi@123")
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java, Intent(context, QRCodeActivity::class.java)).setup().get()
        val image = activity.findViewById<ImageView>(R.id.ivQRCode)
        // The QR picture arrives asynchronously, so the test waits for a drawable before reading
        // the name or sharing.
        Stand.await { image.drawable != null }
        assertEquals("Ravi Mobile Point", activity.findViewById<TextView>(R.id.tvName).text.toString())
        // The activity keeps the QR as an inline base64 PNG data URI.
        assert(activity.url.startsWith("data:image/png;base64,"))
        share(activity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cashAtPosShowsTheQrAnswerAndShares() {
        Stand.login(context, "9876500001", "ravi@123")
        val activity = Robolectric.buildActivity(CashAtPosActivity::class.java, Intent(context, CashAtPosActivity::class.java)).setup().get()
        assertEquals("Ravi Mobile Point", activity.findViewById<TextView>(R.id.tvName).text.toString())
        Stand.await { activity.findViewById<ImageView>(R.id.ivQRCode).drawable != null }
        val saved = media.images.getValue(share(activity).getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!).toByteArray()
        val picture = BitmapFactory.decodeByteArray(saved, 0, saved.size)
        // getPixels fills the array row by row with ARGB ints, the layout that RGBLuminanceSource
        // reads.
        val pixels = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        // The decoded QR must be a UPI pay link with the payee, the name, the note Cash@POS
        // URL-encoded as Cash%40POS, and INR.
        assertEquals("upi://pay?pa=ravimobile.1001@upi&pn=Ravi+Mobile+Point&tn=Cash%40POS&cu=INR",
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels)))).text)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CashAtPosFragment.newInstance("Cash@POS")).commitNow()
        // The activity already made one getQrCodeCashAtPos call, so a count of two means that the
        // fragment's own request was answered, and the hidden progress bar means it was bound.
        Stand.await { Stand.backend.calls.count { it == "/appapi/getQrCodeCashAtPos" } == 2 && host.findViewById<android.view.View>(R.id.progress_bar).visibility != android.view.View.VISIBLE }
        assertEquals("Ravi Mobile Point", host.findViewById<TextView>(R.id.tvName).text.toString())
        share(host)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cashAtPosSaysWhenThePictureCannotBeSaved() {
        Stand.login(context, "9876500001", "ravi@123")
        val activity = Robolectric.buildActivity(CashAtPosActivity::class.java, Intent(context, CashAtPosActivity::class.java)).setup().get()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CashAtPosFragment.newInstance("Cash@POS")).commitNow()
        Board.settle()
        // Clicks the same button on the activity and on the fragment's host and collects the toast
        // each one shows; the reset before each click keeps an older toast from being read.
        fun tap(button: Int) = listOf(activity, host).map {
            ShadowToast.reset()
            it.findViewById<View>(button).performClick()
            ShadowToast.getTextOfLatestToast()
        }
        // With storage writable, downloading from both screens reports success.
        assertEquals(listOf("Drawing saved to the gallery!", "Drawing saved to the gallery!"), tap(R.id.ll_downloadQr))
        // storage that can't be written: a file where the folder goes, a media store that fails the write
        File(Environment.getExternalStorageDirectory(), "SmallAds").apply { deleteRecursively(); createNewFile() }
        listOf(activity, host).forEach { shadowOf(it).clearNextStartedActivities() } // the storage permission prompts
        // With both the folder and the media store failing, download and share must each report
        // the failure on both screens.
        media.writable = false
        listOf(R.id.ll_downloadQr, R.id.ll_shareQr).forEach { assertEquals(listOf("Oops! Image could not be saved.", "Oops! Image could not be saved."), tap(it)) }
        // The ?: checks both activities; neither may have started a chooser after a failed save.
        assertNull(shadowOf(activity).nextStartedActivity ?: shadowOf(host).nextStartedActivity)
    }

    @Test
    fun cashAtPosLeftBeforeItsRefusalArrives() {
        Stand.login(context, "9876500002", "sunita@123")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = CashAtPosFragment.newInstance("Cash@POS")
        synchronized(Stand.backend) { // the stand-in answers once the page is gone
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            host.supportFragmentManager.beginTransaction().remove(page).commitNow()
        }
        // The page is already gone when its request reaches the backend; after settling, no toast
        // may appear for the removed page.
        Stand.await { "/appapi/getQrCodeCashAtPos" in Stand.backend.calls }
        Board.settle()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun userWithoutAQrGetsTheMessage() {
        Stand.login(context, "9876500002", "sunita@123")
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java, Intent(context, QRCodeActivity::class.java)).setup().get()
        // This user has no QR, so the screen answers with a toast and leaves the image empty.
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("QR code is not generated for this user", ShadowToast.getTextOfLatestToast())
        assertNull(activity.findViewById<ImageView>(R.id.ivQRCode).drawable)
    }

    @Test
    fun aQrTheDeviceCannotStoreIsNeitherSharedNorSaidToBeSaved() {
        Stand.login(context, "9876500001", "ravi@123")
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java, Intent(context, QRCodeActivity::class.java)).setup().get()
        Stand.await { activity.findViewById<ImageView>(R.id.ivQRCode).drawable != null }
        media.writable = false
        // A failed save during share must show the error and must not open a chooser; ?. allows
        // for nothing having been started.
        activity.findViewById<LinearLayout>(R.id.ll_shareQr).performClick()
        assertEquals("Oops! Image could not be saved.", ShadowToast.getTextOfLatestToast())
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity?.action)
        // a file where the app's picture folder should be: nothing can be written in it
        File(Environment.getExternalStorageDirectory(), "SmallAds").writeText("")
        // Download fails as well while the media store is unwritable and the folder name is taken
        // by a file.
        activity.findViewById<LinearLayout>(R.id.ll_downloadQr).performClick()
        assertEquals("Oops! Image could not be saved.", ShadowToast.getTextOfLatestToast())
    }
}
