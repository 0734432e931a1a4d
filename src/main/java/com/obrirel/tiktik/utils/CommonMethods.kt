/*
 * Converts the display's pixel width into density-independent pixels.
 */
package com.obrirel.tiktik.utils

import android.content.Context

object CommonMethods {
    /** The screen's width in dp. */
    fun getDisplaySize(context: Context): String? {
        val metrics = context.resources.displayMetrics
        // For example, 720 px at density 2.0 gives "360.0".
        return (metrics.widthPixels / metrics.density).toString()
    }
}
