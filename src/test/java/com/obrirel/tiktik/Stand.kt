package com.obrirel.tiktik

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.Gson
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.AndroidKeyStoreStandIn
import stubs.server.Backend
import java.security.Security

/** The tests' one helper: the backend stand-in, a login against it, and waiting for its answers. */
object Stand {
    /** Started once, before AppApiUrl loads, on a free loopback port that AppApiUrl then reads. */
    val backend: Backend by lazy {
        Backend.start().also {
            System.setProperty("tiktik.base_url", it.baseUrl)
            System.setProperty("tiktik.store_url", it.baseUrl + "/store/details?id=")
            System.setProperty("tiktik.pos_url", it.baseUrl.removeSuffix("index.php"))
        }
    }

    /**
     * What Android has ready before the app's first screen and Robolectric lacks: the installed
     * package's signature, the manifest's content providers (Facebook's kept off the network), the
     * device's ANDROID_ID where the bill screens read it (Settings.System), a media player that plays
     * any source, the app's normal permission to use the fingerprint sensor and the Android key store.
     */
    fun installApp(context: Context) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature("00"))
        FirebaseApp.clearInstancesForTest()
        FacebookSdk.setExecutor { }
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.obrirel.tiktik.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.obrirel.tiktik.FacebookInitProvider")
        Settings.System.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f2c9a1d7e3b4c60")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        shadowOf(context.applicationContext as Application).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        Security.addProvider(AndroidKeyStoreStandIn())
    }

    /** The stand-in back at its seed data. */
    fun reset(): Backend = backend.also { it.reset() }

    /** Logs in at the stand-in and stores what LoginActivity stores after a login. */
    fun login(context: Context, mobile: String, password: String): UserModel {
        val answer = backend.dispatch("/applogin/userLogin", mapOf("mobile" to mobile, "password" to password))
        check(answer.getString("status") == "true") { answer.toString() }
        val user = Gson().fromJson(answer.getJSONArray("result").getJSONObject(0).toString(), UserModel::class.java)
        AppPrefs.putStringPref("userModel", Gson().toJson(user), context)
        AppPrefs.putBooleanPref("isLogin", true, context)
        AppPrefs.putStringPref("token", answer.getString("token"), context)
        AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(context), context)
        AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(), context)
        AppPrefs.putStringPref("CUS_TYPE", user.cus_type, context)
        return user
    }

    /** A login straight at the stand-in, as a check of what it now accepts. */
    fun canLogin(mobile: String, password: String): Boolean =
        backend.dispatch("/applogin/userLogin", mapOf("mobile" to mobile, "password" to password)).getString("status") == "true"

    /** Runs the main looper until done() holds, as the stand-in's answers arrive; fails after the deadline. */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting; stand-in calls: ${backend.calls}")
            Thread.sleep(10)
        }
    }

    fun user(id: String): JSONObject = backend.user(id)!!
}
