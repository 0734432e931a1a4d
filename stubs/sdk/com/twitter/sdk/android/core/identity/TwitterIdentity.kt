/*
 * Stand-in for Twitter Kit's sign-in (com.twitter.sdk.android.core.identity), which no registry
 * serves: only the members the app calls. As the real kit's single sign-on does, the button asks
 * the Twitter app to sign in with an activity intent; the Twitter app answers through the
 * activity's result with the extras "tk", "ts", "user_id" and "screen_name". Nothing is checked.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterLoginButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    var callback: Callback<TwitterSession>? = null

    init {
        if (text.isNullOrEmpty()) text = "Log in with Twitter"
        setOnClickListener {
            val config = Twitter.config?.twitterAuthConfig ?: throw IllegalStateException("Must initialize Twitter before using it")
            val intent = Intent().setComponent(ComponentName(TWITTER_APP, "$TWITTER_APP.SingleSignOnActivity"))
                .putExtra("ck", config.consumerKey)
                .putExtra("cs", config.consumerSecret)
            activity(getContext()).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /** Hands the Twitter app's answer to the callback; other requests' results are not its own. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val token = data?.getStringExtra("tk")
        val secret = data?.getStringExtra("ts")
        if (resultCode != Activity.RESULT_OK || token == null || secret == null) {
            callback?.failure(TwitterException("Authorize failed."))
        } else {
            val session = TwitterSession(TwitterAuthToken(token, secret), data.getLongExtra("user_id", 0), data.getStringExtra("screen_name") ?: "")
            callback?.success(Result(session))
        }
    }

    private fun activity(context: Context): Activity =
        context as? Activity ?: activity((context as ContextWrapper).baseContext)

    companion object {
        const val TWITTER_APP = "com.twitter.android"
        const val REQUEST_CODE = 140
    }
}

class TwitterAuthClient {
    /** Asks Twitter for the signed-in user's email address: answered from [emails], as the kit answers, later on the main thread. */
    fun requestEmail(session: TwitterSession?, callback: Callback<String>) {
        val email = session?.let { emails[it.userId] }
        Handler(Looper.getMainLooper()).post {
            if (email != null) callback.success(Result(email))
            else callback.failure(TwitterException("Your application may not have access to email addresses or the user may not have an email address"))
        }
    }

    companion object {
        /** Twitter's record of its users' email addresses, by user id. */
        val emails = HashMap<Long, String>()
    }
}
