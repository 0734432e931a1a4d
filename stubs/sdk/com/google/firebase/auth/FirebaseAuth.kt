/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
 * serves: only the members the app calls. It signs in no one for real: a provider's credential
 * is looked up in [FirebaseAuth.accounts], the accounts that Facebook or Twitter would confirm to
 * Firebase for that token, and the answer is a real Task of the served gms tasks library.
 */
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A sign-in provider's token for a user: what Firebase checks with that provider. */
class AuthCredential internal constructor(val provider: String, val token: String)

object FacebookAuthProvider {
    const val PROVIDER_ID = "facebook.com"

    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential(PROVIDER_ID, accessToken)
}

object TwitterAuthProvider {
    const val PROVIDER_ID = "twitter.com"

    @JvmStatic
    fun getCredential(token: String, secret: String) = AuthCredential(PROVIDER_ID, token)
}

class FirebaseUser(val displayName: String?, val email: String?, val phoneNumber: String?, val photoUrl: Uri?)

class AuthResult(val user: FirebaseUser)

class FirebaseAuth private constructor() {
    private var user: FirebaseUser? = null
    private val listeners = ArrayList<AuthStateListener>()

    /** Read as a property by some lines and as a getter call by others: both give the same user. */
    val currentUser: FirebaseUser?
        @JvmName("currentUserProperty") get() = user

    fun getCurrentUser(): FirebaseUser? = user

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = accounts[credential.provider to credential.token]
            ?: return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed or has expired."))
        user = account
        listeners.forEach { it.onAuthStateChanged(this) }
        return Tasks.forResult(AuthResult(account))
    }

    fun signOut() {
        user = null
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    companion object {
        private val instance = FirebaseAuth()

        /** The users that each provider confirms, by (provider id, token). */
        val accounts = HashMap<Pair<String, String>, FirebaseUser>()

        @JvmStatic
        fun getInstance() = instance
    }
}
