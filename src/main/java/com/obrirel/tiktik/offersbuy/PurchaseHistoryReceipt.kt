/*
 * Shows one past purchase as a receipt, copying the product name, purchase date, status, amount
 * and quantity from intent string extras into the matching views.
 */
package com.obrirel.tiktik.offersbuy

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.tiktik.R

import kotlinx.android.synthetic.main.activity_purchase_history_receipt.*

class PurchaseHistoryReceipt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_history_receipt)

        val extras = intent.extras
        // Without extras the views keep their layout defaults, and a missing key leaves its view
        // showing no text.
        if (extras != null) {
            val product_name = extras.getString("product_name")
            val purchase_date = extras.getString("purchase_date")
            val status = extras.getString("status")
            val amount = extras.getString("amount")
            val quantity = extras.getString("quantity")

            tvProductName.text = product_name
            tvBookingDate.text = purchase_date
            tvStatus.text = status
            tvBalanceAmount.text = amount
            tvQuantity.text = quantity
        }

    }
}
