package com.obrirel.tiktik.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import java.net.URL

/**
 * Asks the app store for its current version of this app and, when it is newer than the installed
 * one, offers the update. The store's page is read from the system property tiktik.store_url
 * followed by the package name; without it, from this machine.
 */
@Suppress("DEPRECATION")
class GetVersionCode(private val activity: Activity) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? = try {
        val page = URL(STORE_URL + activity.packageName).readText()
        Regex("softwareVersion\\D*([0-9][0-9.]*)").find(page)?.groupValues?.get(1)
    } catch (e: Exception) {
        null
    }

    override fun onPostExecute(storeVersion: String?) {
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "0"
        if (storeVersion == null || activity.isFinishing || !isNewer(storeVersion, installed)) return
        AlertDialog.Builder(activity)
            .setTitle("Update available")
            .setMessage("Version $storeVersion of the app is available. Do you want to update?")
            .setPositiveButton("UPDATE") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            }
            .setNegativeButton("LATER", null)
            .show()
    }

    private fun isNewer(store: String, installed: String): Boolean {
        val a = store.split(".").map { it.toIntOrNull() ?: 0 }
        val b = installed.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    companion object {
        val STORE_URL: String = System.getProperty("tiktik.store_url") ?: "http://127.0.0.1/store/details?id="
    }
}
