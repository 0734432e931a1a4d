/*
 * Collects small helpers the screens share: a connectivity check that uses the context given at
 * construction, and stateless companion functions for device identity, input checks, date
 * reformatting, a long snackbar and the expired-session dialog. Only the dialog changes stored
 * state: it clears login keys through AppPrefs and then restarts the app at its launch activity.
 */
package com.obrirel.tiktik.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.obrirel.tiktik.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class AppCommonMethods(private val context: Context?) {

    /** Read as a property by some screens and called by others: both forms give the same answer. */
    val isNetworkAvailable: Boolean
        /**
         * The explicit JVM name keeps this getter from clashing with the isNetworkAvailable()
         * function, since both would otherwise have the same JVM signature.
         */
        @JvmName("networkAvailable") get() = isNetworkAvailable()

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // A null context or a missing service makes manager null, and the comparison with true
        // then gives false instead of throwing.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    companion object {

        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        fun getDeviceName(): String = Build.MANUFACTURER + " " + Build.MODEL

        /** True when the field holds a 10-digit Indian mobile number. */
        fun checkForMobile(editText: EditText): Boolean =
            editText.text.toString().trim().matches(Regex("[6-9][0-9]{9}"))

        fun checkForEmail(editText: EditText): Boolean =
            Patterns.EMAIL_ADDRESS.matcher(editText.text.toString().trim()).matches()

        /**
         * Locale.ENGLISH keeps month and day names the same in any device language. Only
         * ParseException maps to null, so an IllegalArgumentException thrown by the constructor
         * for an invalid pattern still propagates.
         */
        fun convertDateFormat(inputFormat: String, outputFormat: String, date: String): String? = try {
            val parsed = SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date)
            parsed?.let { SimpleDateFormat(outputFormat, Locale.ENGLISH).format(it) }
        } catch (e: ParseException) {
            null
        }

        fun onSNACK(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }

        /** The token has expired: tell the user, log out as the dashboards do and start the app again at its launcher. */
        fun logoutOnExpiredDialog(context: Context) {
            // The dialog is not cancelable, so back or an outside tap cannot skip the logout; only
            // the OK button closes it.
            AlertDialog.Builder(context)
                .setMessage(R.string.error_expired_token)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_okay) { dialog, _ ->
                    dialog.dismiss()
                    AppPrefs.putStringPref("userModel", "", context)
                    AppPrefs.putStringPref("cus_id", "", context)
                    AppPrefs.putStringPref("user_id", "", context)
                    AppPrefs.putBooleanPref("isLogin", false, context)
                    AppPrefs.putBooleanPref("isFirstTimeNotification", false, context)
                    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                        // CLEAR_TASK removes the old task's activities, so back cannot return to a
                        // logged-in screen, and it only works together with NEW_TASK. When there
                        // is no launch intent, nothing is started.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(it)
                    }
                }
                .show()
        }
    }
}
