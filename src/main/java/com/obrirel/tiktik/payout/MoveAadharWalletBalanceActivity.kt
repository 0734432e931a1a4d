/*
 * Sends a request to move a typed amount of balance to either the main or the AEPS wallet.
 * onCreate loads the customer from a Gson-serialized preference and fills the destination spinner,
 * whose listener stores the chosen wallet's API code in moveto_mode. The button reads the amount
 * and calls moveAadharBalance, which shows a progress overlay and starts an AppApiCalls request
 * tagged MOVE_AADHAR_BALANCE. The reply arrives in onAPICallCompleteListner, which checks that
 * tag, hides the overlay and toasts the server's message.
 */
package com.obrirel.tiktik.payout

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import org.json.JSONException
import org.json.JSONObject

class MoveAadharWalletBalanceActivity  : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Filled in onCreate from the JSON stored under the "userModel" preference; its cus_id
     * identifies the customer in the move request.
     */
    lateinit var userModel: UserModel


    /**
     * Tag passed to AppApiCalls and compared against the flag in the completion callback, so only
     * replies to this request are handled here.
     */
    private val MOVE_AADHAR_BALANCE = "MOVE_AADHAR_BALANCE"
    /**
     * Spinner labels; their order sets the positions the selection listener indexes, and that
     * listener compares against these exact strings.
     */
    var moveto: Array<String> = arrayOf("Move to Main Wallet","Move to AEPS Wallet")
    /**
     * Holds "" until the spinner reports a selection, then the API code; for example, position 1
     * gives "Move to AEPS Wallet" and then "aepsWallet".
     */
    var moveto_mode : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On M and later the status bar also gets the app colour; on Lollipop only the
        // background-drawing flag is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = this.getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.status_bar, theme))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        }

        setContentView(R.layout.activity_move_aadhar_wallet_balance)
        val toolbar = findViewById<View>(R.id.custToolbar) as Toolbar
        var back: ImageView =  toolbar.findViewById(R.id.ivBackBtn)
        back.setOnClickListener {
            onBackPressed()
        }

        val gson = Gson()
        // Must run before the button can be pressed, because the click handler reads
        // userModel.cus_id.
        userModel = gson.fromJson(
            AppPrefs.getStringPref(
                "userModel", this
            ), UserModel::class.java

        )

        val spinner: Spinner = findViewById(R.id.spinnerMoveTo)
        spinner.onItemSelectedListener = this


        val aa = ArrayAdapter(this, R.layout.simple_spinner_dropdown, moveto)

        findViewById<Spinner>(R.id.spinnerMoveTo).adapter = aa

        // This assignment replaces the activity set as listener just above, so selections reach
        // this object.
        findViewById<Spinner>(R.id.spinnerMoveTo).onItemSelectedListener =  object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                i: Int,
                l: Long
            ) {
                moveto_mode = moveto[i]

                // Map the shown label to the wallet code the API expects
                if(moveto_mode == "Move to Main Wallet") {
                    moveto_mode ="mainWallet"
                }else if (moveto_mode == "Move to AEPS Wallet"){
                    moveto_mode="aepsWallet"
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }


        findViewById<Button>(R.id.btnMoveBalance).setOnClickListener {
            val amount = findViewById<EditText>(R.id.etAmountPay).text.toString()
            // Only emptiness is checked; any other text, such as "0", is sent as typed.
            if (amount.isEmpty()) {
                findViewById<EditText>(R.id.etAmountPay).requestFocus()
                findViewById<EditText>(R.id.etAmountPay).error = "Invalid Amount"

            } else {

                moveAadharBalance(
                    userModel.cus_id,
                    amount,
                    moveto_mode,
                    )
            }
        }




    }
    private fun moveAadharBalance(cus_id: String, amount: String, move_to_wallet: String){
        // The overlay is shown before the network check and stays up until the matching callback
        // hides it.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val apiCalls = AppApiCalls(this, MOVE_AADHAR_BALANCE, this)
            apiCalls.moveAadhaarBalance( cus_id, amount, move_to_wallet )
        } else {
            // No request is made while offline, so the overlay is hidden here instead of in the
            // callback.
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            toast(resources.getString(R.string.error_internet))
        }
    }
    
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(MOVE_AADHAR_BALANCE)){

            Log.e(MOVE_AADHAR_BALANCE, result)
            // A result that is not JSON, or lacks "status" or "message", takes the failure branch
            // with an empty message.
            val todosObj = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status: String = todosObj.optString("status")
            Log.e("status", status)
            // This is a substring match: "true" passes, while "false" or a missing status ("")
            // does not.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(todosObj.optString("message"))

            } else {
                // Both branches hide the overlay and show the server's message; they differ only
                // in which status led there.
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(todosObj.optString("message"))
            }

        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
