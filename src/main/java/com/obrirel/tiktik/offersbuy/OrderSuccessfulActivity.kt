package com.obrirel.tiktik.offersbuy

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrirel.tiktik.R

/** Shown once an offer is bought; Continue returns to the offers. */
class OrderSuccessfulActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_successful)
        findViewById<TextView>(R.id.tvContinue).setOnClickListener { finish() }
    }
}
