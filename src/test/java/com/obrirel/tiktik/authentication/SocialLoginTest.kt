/*
 * Tests of the Facebook and Twitter login buttons on LoginActivity. Each test registers tokens in
 * FirebaseAuth.accounts, keyed by provider id and token, and, for Twitter, emails in
 * TwitterAuthClient.emails keyed by user id. A helper clicks the button and feeds back the result
 * the provider's screen would return. The email of the Firebase user then has to match a backend
 * account: a match starts the dashboard for that customer type, and a missing token or unknown
 * email leaves a toast and no login.
 */
package com.obrirel.tiktik.authentication

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import com.facebook.FacebookActivity
import com.facebook.login.FacebookAnswer
import com.facebook.login.LoginManager
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.TwitterAuthProvider
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.utils.AppPrefs
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in with Facebook or Twitter: the service's token goes to Firebase Auth, whose email the stand-in knows. */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    /**
     * Opened fresh in setUp, so every test starts from an untouched login screen.
     */
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        Stand.reset()
        Stand.installApp(context)
        // These maps, the Firebase session and the Facebook login are reached statically, so each
        // test clears them to start with no tokens, emails or signed-in user.
        FirebaseAuth.accounts.clear()
        TwitterAuthClient.emails.clear()
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()
        login = open(Intent(context, LoginActivity::class.java))
    }

    /** Clicks Facebook's button and answers as Facebook's login screen would, with the token. */
    private fun facebookAnswers(token: String) {
        login.click(R.id.fb_login_button)
        // Reading this consumes the for-result record; the next step drains the matching plain
        // start record too.
        val sent = shadowOf(login).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, sent.intent.component!!.className)
        assertEquals(64206, sent.requestCode)
        // The provider screen is also recorded as an ordinary started activity; consuming it here
        // keeps later nextStartedActivity checks from seeing it.
        shadowOf(login).nextStartedActivity
        // FacebookAnswer.token builds, from the sent intent and the token, the result Facebook's
        // screen would return.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, FacebookAnswer.token(sent.intent, token))
    }

    @Test
    fun facebookLoginSignsInThroughFirebase() {
        // Token "fb-1" signs in as a Firebase user whose email the backend knows as the retailer,
        // hence the retailer dashboard and CUS_TYPE.
        FirebaseAuth.accounts[FacebookAuthProvider.PROVIDER_ID to "fb-1"] = FirebaseUser("Ravi Kumar", "ravi@shop.example", null, null)
        facebookAnswers("fb-1")
        assertEquals(DashboardMainActivity::class.java.name, next(login).component!!.className)
        assertEquals("retailer", AppPrefs.getStringPref("CUS_TYPE", context))
        // No Firebase user remains after a successful login.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /** Clicks Twitter's button and answers as the Twitter app would, with the token of its user 77. */
    private fun twitterAnswers(token: String) {
        login.click(R.id.twitter_login_button)
        val sent = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.twitter.android", sent.intent.component!!.packageName)
        shadowOf(login).nextStartedActivity
        // user_id 77 is the key TwitterAuthClient.emails is read with; the token "tk" selects the
        // Firebase account.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK,
            Intent().putExtra("tk", token).putExtra("ts", "secret").putExtra("user_id", 77L).putExtra("screen_name", "sunita"))
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is clear, so a failed login must not leave the window blocking
     * touches.
     */
    private fun touchable() = (login.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0

    @Test
    fun twitterLoginSignsInThroughFirebase() {
        // This Firebase user has no email, so the email comes from TwitterAuthClient.emails for
        // user 77, which the backend knows as a distributor.
        FirebaseAuth.accounts[TwitterAuthProvider.PROVIDER_ID to "tw-1"] = FirebaseUser("Sunita", null, null, null)
        TwitterAuthClient.emails[77L] = "sunita@dist.example"
        twitterAnswers("tw-1")
        assertEquals(DistributorORMasterMainActivity::class.java.name, next(login).component!!.className)
        assertEquals("distributor", AppPrefs.getStringPref("CUS_TYPE", context))
    }

    @Test
    fun twitterRefusedByFirebaseOrTheBackendLeavesTheLoginUsable() {
        // No Firebase account exists for "tw-unknown", so Firebase refuses the token before the
        // backend is asked.
        TwitterAuthClient.emails[77L] = "who@nowhere.example"
        twitterAnswers("tw-unknown")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Auth firebase twitter failed" }
        assertTrue(touchable())

        // Firebase now accepts the token, but user 77 still maps to the unknown email set above,
        // so the backend refuses it.
        FirebaseAuth.accounts[TwitterAuthProvider.PROVIDER_ID to "tw-2"] = FirebaseUser("Stranger", null, null, null)
        twitterAnswers("tw-2")
        Stand.await { ShadowToast.getTextOfLatestToast() == "No account is registered with this email" }
        assertTrue(touchable())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun refusedTokenOrUnknownEmailLogsNoOneIn() {
        // Firebase accepts "fb-2" but its email has no account, and the Firebase user is not left
        // signed in.
        FirebaseAuth.accounts[FacebookAuthProvider.PROVIDER_ID to "fb-2"] = FirebaseUser("Stranger", "who@nowhere.example", null, null)
        facebookAnswers("fb-2")
        Stand.await { ShadowToast.getTextOfLatestToast() == "No account is registered with this email" }
        assertNull(FirebaseAuth.getInstance().currentUser)

        // "fb-unknown" has no Firebase account, so this attempt fails at Firebase itself.
        facebookAnswers("fb-unknown")
        Stand.await { ShadowToast.getTextOfLatestToast() == "Authentication failed." }
        assertFalse(AppPrefs.getBooleanPref("isLogin", context))
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
