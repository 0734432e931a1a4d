/*
 * Shows the outcome of a UPI payment from the extras of the intent that opened it. The integer
 * status picks the heading text and its colour, and five string extras fill the amount and
 * reference lines. The Done label only finishes the activity, which returns the user to whatever
 * lies beneath it.
 */
package com.obrirel.tiktik.activities_upi

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrirel.tiktik.R

/**
 * The UPI payment's result page. AddMoneyActivity hands it the UPI app's answer: status 1 success,
 * 2 submitted (pending at the bank), 0 failed, with the amount and the payment's references.
 */
class PaymentSuccess : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)

        // A missing status extra reads as 0, so it falls to the failed branch, as does any value
        // other than 1 or 2.
        val status = intent.getIntExtra("status", 0)
        val tvStatus = findViewById<TextView>(R.id.tvPaymentStatus)
        when (status) {
            1 -> {
                tvStatus.text = "Payment Successful"
                tvStatus.setTextColor(resources.getColor(R.color.material_green_700))
            }
            2 -> {
                tvStatus.text = "Payment Pending"
                tvStatus.setTextColor(resources.getColor(R.color.amber))
            }
            else -> {
                tvStatus.text = "Payment Failed"
                tvStatus.setTextColor(resources.getColor(R.color.material_red_700))
            }
        }
        // Each string extra is appended as it stands; an absent one comes through as null, which
        // Kotlin's string concatenation prints as the word null.
        findViewById<TextView>(R.id.tvAmount).text = getString(R.string.Rupee) + " " + intent.getStringExtra("amount")
        findViewById<TextView>(R.id.tvTransactionId).text = "Transaction Id: " + intent.getStringExtra("transactionId")
        findViewById<TextView>(R.id.tvApprovalRefNo).text = "Approval Ref No: " + intent.getStringExtra("approvalRefNo")
        findViewById<TextView>(R.id.tvTxnRef).text = "Transaction Ref: " + intent.getStringExtra("txnRef")
        findViewById<TextView>(R.id.tvResponseCode).text = "Response Code: " + intent.getStringExtra("responseCode")

        findViewById<TextView>(R.id.tvDone).setOnClickListener { finish() }
    }
}
