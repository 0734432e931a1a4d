/*
 * Stand-in for Twitter Kit's core (com.twitter.sdk.android:twitter-core), which no registry serves:
 * only the members the app calls. It signs in no one: the Twitter app's answer comes back as an
 * activity result (identity/TwitterLoginButton), as with the real kit.
 */
package com.twitter.sdk.android.core

import android.content.Context

/** The kit's entry point: keeps the app's configuration. */
object Twitter {
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}

/** The app's consumer key and secret at Twitter. */
class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class TwitterConfig private constructor(val context: Context, val twitterAuthConfig: TwitterAuthConfig?) {
    class Builder(private val context: Context) {
        private var authConfig: TwitterAuthConfig? = null

        fun twitterAuthConfig(authConfig: TwitterAuthConfig): Builder {
            this.authConfig = authConfig
            return this
        }

        fun build() = TwitterConfig(context.applicationContext, authConfig)
    }
}

/** An answer from Twitter: success with its result, or failure. */
abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException?)
}

class Result<T>(@JvmField val data: T)

class TwitterAuthToken(@JvmField val token: String, @JvmField val secret: String)

/** A signed-in Twitter user: the token the app hands on, and who it is. */
class TwitterSession(@JvmField val authToken: TwitterAuthToken, @JvmField val userId: Long, @JvmField val userName: String)

class TwitterException(message: String) : RuntimeException(message)
