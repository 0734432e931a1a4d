package com.obrirel.tiktik.activities_bbps.complaints

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.obrirel.tiktik.R

/**
 * Screen to search a BBPS transaction and show its details
 */
class SearchTransactionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_transaction)

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            showTransactionInfo()
        }
    }

    /**
     * The details shown are fixed text. Nothing entered on the screen is read.
     */
    fun showTransactionInfo() {
        //1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(this)

        //2. Use the Builder class for convenient dialog construction
        builder.setTitle("Please Note")
        builder.setMessage(
            "Agent ID - 656787\n" +
                    "Amount - 1800\n" +
                    "Biller Name - Electricity Board Nigam Limited\n" +
                    "Date - 12/12/2020\n" +
                    "Reference Id - 00182573537\n" +
                    "Status - Success\n"
        )
        // An AlertDialog positive button dismisses the dialog on its own, so the empty handler is
        // enough to close it.
        builder.setPositiveButton(getString(R.string.btn_okay)) { dialog, id ->

        }

        //3. Create the AlertDialog object and show it
        val dialog = builder.create()
        // Back press and outside taps do not close the dialog, so the OK button is the only way
        // out.
        dialog.setCancelable(false)
        dialog.show()
    }
}
