package com.obrirel.tiktik.activities_bbps.complaints

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrirel.tiktik.R

/**
 * The page ComplaintRegistrationActivity's submit opens: it tells the user the complaint was
 * registered. It is started with no extras.
 */
class ComplaintResponseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint_response)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
    }
}
