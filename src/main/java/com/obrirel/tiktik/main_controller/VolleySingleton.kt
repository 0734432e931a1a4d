/*
 * Keeps the application context and one lazily made Volley queue in companion fields, which every
 * caller shares for the life of the process.
 */
package com.obrirel.tiktik.main_controller

import android.app.Application
import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The application: holds its context and the one Volley request queue. */
class VolleySingleton : Application() {

    val context: Context?
        get() = appContext

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        requestQueue?.stop()
        requestQueue = null
    }

    companion object {
        private var appContext: Context? = null
        private var requestQueue: RequestQueue? = null

        /**
         * The first call builds the queue from the caller's application context and stores it;
         * later calls reuse that queue.
         */
        fun addToRequestQueue(context: Context, request: Request<*>) {
            val queue = requestQueue ?: Volley.newRequestQueue(context.applicationContext)
            requestQueue = queue
            queue.add(request)
        }
    }
}
