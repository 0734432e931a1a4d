/*
 * Runs a money-transfer screen for one recipient: it checks the typed amount, asks the server for
 * the charge, shows a confirmation, checks the user's PIN and then sends the transfer. Each server
 * request goes through AppApiCalls with a flag string, and every reply comes back through
 * onAPICallCompleteListner, which uses the flag to pick the next step. The fields amount, charge,
 * transfer_mode and dialog carry state from one step to the next. The required order is: Send tap,
 * GET_CHARGE, confirmation OK, PIN dialog, CONFIRMPIN_API, then one of the two transfer requests,
 * and finally a result dialog that opens the transaction list.
 */
package com.obrirel.tiktik.dmt

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import com.obrirel.tiktik.utils.NumberToWordsConverter

import kotlinx.android.synthetic.main.activity_dmt_transfer_funds.*

import org.json.JSONObject

class DmtTransferFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Each of these four flags is passed to AppApiCalls and returned with the reply, so
     * onAPICallCompleteListner can tell which request finished.
     */
    private val GET_CHARGE = "GET_CHARGE"
    private val DMT_FUNDTRANSFER = "DMT_FUNDTRANSFER"
    private val MONEY_TRANSFER_ICICI = "MONEY_TRANSFER_ICICI"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"

    /**
     * Holds the PIN dialog built by confirmPin; the CONFIRMPIN_API reply dismisses it through this
     * field, so confirmPin must run before that reply arrives.
     */
    lateinit var dialog: Dialog
    /**
     * Set from the "result" of a successful GET_CHARGE reply before the confirmation dialog reads
     * it, and reset to "" after a transfer reply.
     */
    lateinit var charge: String
    lateinit var recipientModel: RecipientModel
    lateinit var userModel: UserModel
    /**
     * Supplies the spinner items, and a spinner position indexes into it, so the order here
     * decides what each position sends.
     */
    var mode = arrayOf("NEFT", "IMPS")
    var transfer_mode = ""
    // The amount the Send tap checked: the confirmation shows it and the transfer sends it.
    var amount = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_transfer_funds)

        var toolbar = (findViewById<Toolbar>(R.id.custToolbar))
        var backIcon = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        backIcon.setOnClickListener {
            onBackPressed()
        }
        etdmtTransferFundsAmount.addTextChangedListener(textWatcher)

        val bundle = intent.extras
        if (bundle != null) {
            // The starting intent must carry a serializable "recipientModel"; without one this
            // lateinit stays unset and reading it below throws.
            recipientModel = bundle.getSerializable("recipientModel") as RecipientModel
        }
        // The signed-in user is rebuilt from the JSON stored under "userModel"; its cus_id and
        // cus_mobile feed every request.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java
        )

        tvRecipientName.text = recipientModel.account_name

        btnTransferFunds.setOnClickListener {
            if (etdmtTransferFundsAmount.text.toString().length == 0) {
                etdmtTransferFundsAmount.requestFocus()
                etdmtTransferFundsAmount.setError("Invalid amount")
            } else if ((etdmtTransferFundsAmount.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > 5000) {
                etdmtTransferFundsAmount.requestFocus()
                etdmtTransferFundsAmount.setError("Amount should be in between 0-5000")
            } else if (etdmtTransferFundsAmount.text.toString().toInt() <= 0) {
                etdmtTransferFundsAmount.requestFocus()
                etdmtTransferFundsAmount.setError("Amount should be in between 0-5000")
            } else {
                amount = etdmtTransferFundsAmount.text.toString()
                // The button is disabled before the charge request is sent, so a second tap cannot
                // start another charge lookup; without a network getCharge enables it again.
                btnTransferFunds.isEnabled = false
                getCharge(userModel.cus_id, etdmtTransferFundsAmount.text.toString())
            }
        }

        val spinner = findViewById<Spinner>(R.id.spinner_type);
        spinner.onItemSelectedListener = this
        val aa = ArrayAdapter(this, R.layout.simple_spinner_dropdown, mode)
        spinner.adapter = aa

        // Reads the spinner's first item ("NEFT") right away, so transfer_mode has a value even
        // before any selection callback runs.
        transfer_mode = spinner_type.selectedItem.toString()


    }

    /**
     * Shows the progress bar and asks for the charge on the amount. A successful reply comes back
     * flagged GET_CHARGE and opens the confirmation dialog.
     */
    private fun getCharge(cus_id: String, amount: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val getTokenApiCalls = AppApiCalls(this, GET_CHARGE, this)
            getTokenApiCalls.getCharge(cus_id, amount)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnTransferFunds.isEnabled = true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    // Shows the entered amount in words below the amount field
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {

        }

        // Text that parses, such as "250", is turned into words; text that doesn't fit an Int
        // gives null, so the label is cleared.
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            if (etdmtTransferFundsAmount.text.toString().length != 0) {
                tv_ntw.text = etdmtTransferFundsAmount.text.toString().toIntOrNull()?.let { numToWords(it) }
            } else {
                tv_ntw.text = ""
            }
        }

        override fun afterTextChanged(editable: Editable) {

        }
    }

    /**
     * Delegates to NumberToWordsConverter, and the watcher shows the result under the amount
     * field.
     */
    fun numToWords(n: Int): String? {
        return NumberToWordsConverter.convert(n)
    }

    /**
     * Sends the regular transfer. The reply comes back flagged DMT_FUNDTRANSFER, and arguments are
     * passed to dmtTransactionApi in the order received.
     */
    private fun dmtFundTransfer(
        senderMobileNumber: String,
        senderName: String,
        bene_code: String,
        ifsc: String,
        account_no: String,
        amount: String,
        mode: String,
        cus_id: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val getTokenApiCalls = AppApiCalls(this, DMT_FUNDTRANSFER, this)
            getTokenApiCalls.dmtTransactionApi(
                senderMobileNumber,
                senderName,
                bene_code,
                ifsc,
                account_no,
                amount,
                mode,
                cus_id
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Same as dmtFundTransfer but for the ICICI route; its reply comes back flagged
     * MONEY_TRANSFER_ICICI and carries its message in a nested object.
     */
    private fun moneyTransferIcici(
        senderMobileNumber: String,
        senderName: String,
        bene_code: String,
        ifsc: String,
        account_no: String,
        amount: String,
        mode: String,
        cus_id: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val getTokenApiCalls = AppApiCalls(this, MONEY_TRANSFER_ICICI, this)
            getTokenApiCalls.moneyTransferIcici(
                senderMobileNumber,
                senderName,
                bene_code,
                ifsc,
                account_no,
                amount,
                mode,
                cus_id
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses the reply as JSON and reads "status" with contains("true"), so any status
     * text containing "true" counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GET_CHARGE) {
            Log.e("GET_CHARGE", result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                charge = jsonObj.getString("result")
                showConfirmPaymentDialog()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(jsonObj.getString("message"))
                // Re-enables Send only on a failed charge lookup, because success leads on to the
                // confirmation dialog instead.
                btnTransferFunds.isEnabled = true
            }
        }

        if (flag == DMT_FUNDTRANSFER) {
            Log.e("DMT_FUNDTRANSFER", result)
            val jsonObj = JSONObject(result)
            val message = jsonObj.getString("message")
            val status = jsonObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                showSuccessOrFailedDialog("Attention!!", message, status)
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(jsonObj.getString("message"))
                // Clearing the amount makes the watcher blank the words label too, so the user
                // starts over.
                etdmtTransferFundsAmount.setText("")
                charge = ""
            }
        }

        if (flag == MONEY_TRANSFER_ICICI) {
            Log.e("MONEY_TRANSFER_ICICI", result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // ICICI success replies keep "message" inside the "result" object, unlike the
                // regular transfer, whose message sits at the top level.
                val jsonObj1 = jsonObj.getJSONObject("result")
                progress_bar.visibility = View.INVISIBLE
                charge = ""
                val message = jsonObj1.getString("message")
                showSuccessOrFailedDialog("Attention!!", message, status)
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(jsonObj.getString("message"))
                etdmtTransferFundsAmount.setText("")
                charge = ""
            }
        }

        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            val message = jsonObj.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // The stored "api_name" "ICICI" sends the ICICI transfer; any other value the
                // regular one. The amount is the one the confirmation showed.
                if (AppPrefs.getStringPref("api_name", this).toString() == "ICICI") {
                    // The sender mobile comes from the "dmtMobile" preference, and the account
                    // details come from the recipient passed in the intent.
                    moneyTransferIcici(
                        AppPrefs.getStringPref("dmtMobile", this).toString(),
                        tvRecipientName.text.toString(),
                        recipientModel.bank_name,
                        recipientModel.ifsc_code,
                        recipientModel.account_no,
                        amount,
                        transfer_mode,
                        userModel.cus_id
                    )
                } else {
                    dmtFundTransfer(
                        AppPrefs.getStringPref("dmtMobile", this).toString(),
                        tvRecipientName.text.toString(),
                        recipientModel.bank_name,
                        recipientModel.ifsc_code,
                        recipientModel.account_no,
                        amount,
                        transfer_mode,
                        userModel.cus_id
                    )
                }
                // confirmPin already closed this dialog when the PIN was sent, so the dismiss here
                // only makes sure it is closed.
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                this.toast(message)
                dialog.dismiss()
            }
        }
    }

    /**
     * Builds a PIN dialog that back-press cannot close. Cancel re-enables Send; an empty PIN shows
     * an error; otherwise the PIN is sent for checking and the dialog closes without waiting for
     * the reply.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        (dialog.findViewById<EditText>(R.id.etPin)).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            btnTransferFunds.isEnabled = true
            dialog.dismiss()
        }
        val window: Window? = dialog.getWindow()
        // Opens the soft keyboard together with the dialog so the focused PIN field can be typed
        // into at once.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin")
            } else {
                confirmPinApi(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).text.toString()
                )
                btnTransferFunds.isEnabled = true
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Shows the account, bank, IFSC, the checked amount and the charge from the server before the
     * PIN step.
     */
    private fun showConfirmPaymentDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Please Verify..")
        builder.setMessage(
            "Do you want to Proceed Fund Transfer for" + "\n" + "Account Number : " + recipientModel.account_no +
                    "\n" + "Bank Name : " + recipientModel.bank_name + "\n" + "IFSC : " + recipientModel.ifsc_code +
                    "\n" + "Amount : ₹ " + amount + "\n" + "Charge : ₹ " + charge + "\n"
        )
        builder.setCancelable(true)
        // Both buttons call cancel(), which fires this listener. So Send is enabled again whether
        // the user backs out or taps OK and moves on to the PIN dialog.
        builder.setOnCancelListener { btnTransferFunds.isEnabled = true }
        builder.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { di, i ->
                confirmPin()
                di.cancel()
            })
        builder.setNegativeButton(
            "CANCEL",
            DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Sends the PIN with the user's mobile and cus_id; the reply comes back flagged
     * CONFIRMPIN_API, and only a successful one starts the transfer.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val getTokenApiCalls = AppApiCalls(this, CONFIRMPIN_API, this)
            getTokenApiCalls.verifyPin(mobile, pin, userModel.cus_id)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Position 0 gives "NEFT" and position 1 gives "IMPS", and the PIN-confirmed transfer sends
     * that value as its mode.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        transfer_mode = mode[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The icon is set only when status is exactly "true" or "false"; any other text shows no icon.
     * OK opens ViewDmtTransactionActivity and leaves this screen on the back stack.
     */
    private fun showSuccessOrFailedDialog(title: String, message: String, status: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("" + title)
        if (status == "true") {
            builder.setIcon(R.drawable.ic_checkmark);
        } else if (status == "false") {
            builder.setIcon(R.drawable.ic_cross);
        }
        builder.setMessage("" + message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { di, i ->
                val intent1 = Intent(this, ViewDmtTransactionActivity::class.java)
                startActivity(intent1)
                di.dismiss()
            })
        val dialog = builder.create()
        dialog.show()
    }

}
