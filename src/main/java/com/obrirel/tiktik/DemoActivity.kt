/*
 * Displays the activity_demo layout when the activity is created, with no state beyond a log tag
 * string.
 */
package com.obrirel.tiktik

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class DemoActivity : AppCompatActivity() {

    private val TAG = "FirebaseAppCheckTest"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)
    }
}
