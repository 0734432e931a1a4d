/*
 * Shows a spinner of seven fixed complaint dispositions and a submit view that opens
 * ComplaintResponseActivity. The activity registers itself as the spinner's selection listener,
 * but both callbacks have empty bodies, so the chosen disposition is neither stored nor passed on.
 */
package com.obrirel.tiktik.activities_bbps.complaints

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obrirel.tiktik.R

/**
 * Screen to register a new complaint on the BBPS
 */
class ComplaintRegistrationActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * The array order is the spinner's position order: position 0 is the first string and position
     * 6 is "Others".
     */
    var complaintDisposition = arrayOf(
        "Transaction Successful, account not updated",
        "Amount deducted, biller account credited but transaction ID not received",
        "Amount deducted, biller account not credited & transaction ID not received",
        "Amount deducted multiple times",
        "Double payment updated",
        "Erroneously paid in wrong account",
        "Others"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint_registration)

        val spinnerCompDisposition = findViewById<Spinner>(R.id.spinnerCompDisposition)
        // The non-null assertion throws if the layout lacks this id. The spinner reports its
        // initial selection at position 0 to the empty onItemSelected.
        spinnerCompDisposition!!.onItemSelectedListener = this

        //Creating the ArrayAdapter instance having the complaint dispositions
        val aa = ArrayAdapter(this, R.layout.simple_spinner_dropdown, complaintDisposition)

        //Setting the ArrayAdapter data on the Spinner
        val radio_periodType = findViewById<Spinner>(R.id.spinnerCompDisposition)
        radio_periodType!!.adapter = aa

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener{
            // The intent carries no extras.
            startActivity(Intent(this,ComplaintResponseActivity::class.java))
        }
    }

    //Performing action onItemSelected and onNothing selected
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
