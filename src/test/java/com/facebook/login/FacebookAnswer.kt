package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import java.util.Date

/** What Facebook's login screen hands back to the app: a token for the request the app sent it. */
object FacebookAnswer {
    fun token(sent: Intent, token: String): Intent {
        val request = sent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val access = AccessToken(token, FacebookSdk.getApplicationId(), "10001", request.permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), Date(), null)
        return Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, access))
    }
}
