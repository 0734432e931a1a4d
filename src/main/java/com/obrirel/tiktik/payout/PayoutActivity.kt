/*
 * Android screen where a logged-in customer sends a payout to the wallet or to a bank account, and
 * can view or change the bank details and settlement mode. onCreate loads the user from
 * preferences and requests the account details. Choosing the bank option asks the server for the
 * bank status, and the send button validates input. The bank path fetches a charge before
 * confirming, while the wallet path confirms with a charge of "0". Confirming opens a PIN dialog,
 * and once the PIN is verified the payout is sent and a result dialog leads to the history screen.
 * Every server reply arrives in one callback keyed by a flag string, and the handlers share the
 * type, charge, payoutType and dialog fields.
 */
package com.obrirel.tiktik.payout

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import org.json.JSONObject

/**
 * The suppression covers locals in the response callback and dialog builders, such as result,
 * charge, type and dialog, that reuse names of parameters or fields.
 */
@Suppress("NAME_SHADOWING")
class PayoutActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Holds whichever custom dialog chanegBankDialog or confirmPin built last. The
     * UPDATE_AEPS_DETAILS and CONFIRMPIN_API handlers read it, so one of those builders must run
     * before those responses arrive, or the lateinit read throws.
     */
    lateinit var dialog : Dialog
    /**
     * Each flag tags one request: AppApiCalls gets it at construction and passes it back as the
     * flag argument of onAPICallCompleteListner, which compares it with these values to pick a
     * handler.
     */
    private  val SEND_AEPS_PAYOUT= "SEND_AEPS_PAYOUT"
    private  val GET_ACCOUNT_DETAILS= "GET_ACCOUNT_DETAILS"
    private  val CHANGE_PAYOUT_TYPE= "CHANGE_PAYOUT_TYPE"
    private  val GET_AEPS_CHARGE= "GET_AEPS_CHARGE"
    private  val UPDATE_AEPS_DETAILS= "UPDATE_AEPS_DETAILS"
    private  val GET_BANK_STATUS= "GET_BANK_STATUS"
    private  val CONFIRMPIN_API= "CONFIRMPIN_API"
    /**
     * Assigned in onCreate from the JSON stored under the "userModel" preference key, and read for
     * cus_id in every request.
     */
    lateinit var userModel: UserModel
    lateinit var bank_status : String
    /**
     * The settlement mode last reported by the account-details response. It is used only to set
     * the settlement switch.
     */
    var payoutType: String=""
    /**
     * The fee from the GET_AEPS_CHARGE response. The wallet path never sets it, so it stays at its
     * last value, or "", and is shown in the result dialog only for bank payouts.
     */
    var charge: String=""

    /**
     * Either "payoutToWallet" or "payoutToBank". The send button, both dialogs and the payout
     * request branch on it.
     */
    var type: String=""

    /**
     * Wires all listeners and starts the account-details request, so the bank fields are filled
     * before the user can pick the bank option.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel",this),UserModel::class.java)
        getAccountDetails(userModel.cus_id)

        findViewById<TextView>(R.id.tvChangeBank).setOnClickListener{
            chanegBankDialog()
        }

        // Checked maps to "INSTANT SETTLEMENT" and unchecked to "END OF THE DAY". The listener
        // also fires when the account-details handler changes isChecked, so loading an account
        // whose mode differs from the switch's current state sends a CHANGE_PAYOUT_TYPE request
        // with that same mode.
        findViewById<SwitchCompat>(R.id.switchSettlement).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) changePayoutType(userModel.cus_id,"INSTANT SETTLEMENT")
            else if (!isChecked) changePayoutType(userModel.cus_id,"END OF THE DAY")
        }

                              //default
        type = "payoutToWallet"
        // The settlement and bank sections start hidden to match the wallet default. They become
        // visible only after the server reports the bank as active.
        findViewById<LinearLayout>(R.id.ll_settlement).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_payOutToBAnk).visibility = View.GONE
        // The bank option is not applied here: the GET_BANK_STATUS handler either keeps the radio
        // checked, shows the bank sections and sets type, or unchecks it.
        findViewById<RadioButton>(R.id.rbPayoutToBank).setOnClickListener {
              getBankStatus(userModel.cus_id)
        }

        // The radio is re-checked explicitly, so the inner check always passes. Type becomes
        // wallet, both bank sections hide, and the bank radio is cleared.
        findViewById<RadioButton>(R.id.rbPayoutToWallet).setOnClickListener {
            findViewById<RadioButton>(R.id.rbPayoutToWallet).isChecked = true
            findViewById<LinearLayout>(R.id.ll_payOutToBAnk).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_settlement).visibility = View.GONE
            if (findViewById<RadioButton>(R.id.rbPayoutToWallet).isChecked){
                type = "payoutToWallet"
                findViewById<RadioButton>(R.id.rbPayoutToBank).isChecked = false
            }
        }

        // Validation order: a transaction type must be set, then for bank payouts the four bank
        // fields and a positive amount. Only then does the flow move on to the charge request or
        // straight to the confirm dialog.
        findViewById<Button>(R.id.btnSendMoneyAeps).setOnClickListener {
            if (type.isEmpty()){
                toast("Please Select Transaction Type")
            }
            else if (type=="payoutToBank"){
                // The bank fields are filled only by the account-details response or a successful
                // bank update. An empty field means those details never loaded, hence the reload
                // message.
                if (findViewById<EditText>(R.id.etAepsUserName).text.toString().isEmpty())
                    toast("Please Reload the page")
                else if (findViewById<EditText>(R.id.etAepsUserBank).text.toString().isEmpty())
                    toast("Please Reload the page")
                else if (findViewById<EditText>(R.id.etAepsAccntNo).text.toString().isEmpty())
                    toast("Please Reload the page")
                else if (findViewById<EditText>(R.id.etAepsBankIfsc).text.toString().isEmpty())
                    toast("Please Reload the page")
                else if (findViewById<EditText>(R.id.etAmountPay).text.toString().isNotEmpty() && (findViewById<EditText>(R.id.etAmountPay).text.toString().toInt())>0){
                    // The confirm dialog is not shown here. It opens from the GET_AEPS_CHARGE
                    // handler once the charge is known.
                    getCharge(userModel.cus_id,findViewById<EditText>(R.id.etAmountPay).text.toString())
                }
                else{
                    findViewById<EditText>(R.id.etAmountPay).requestFocus()
                    findViewById<EditText>(R.id.etAmountPay).error = "Invalid Amount"
                }
            }
            else{
                // toIntOrNull turns non-numeric or out-of-range text into null, and that becomes
                // 0. So "", "abc" and "0" all show Invalid Amount, while "100" proceeds.
                if ((findViewById<EditText>(R.id.etAmountPay).text.toString().toIntOrNull() ?: 0)<=0){
                    findViewById<EditText>(R.id.etAmountPay).requestFocus()
                    findViewById<EditText>(R.id.etAmountPay).error = "Invalid Amount"
                }

                else{
                    // Wallet payouts carry no charge, so "0" is shown in place of a fetched fee
                    // and the charge field is left untouched.
                    showConfirmDialog(type,"0")
                }

            }
        }

    }

    /**
     * Every request helper follows the same pattern. It shows the progress overlay, then fires the
     * call tagged with its flag if the network is available. Otherwise it hides the overlay and
     * toasts "Internet Error", and no callback follows.
     */
    private fun getCharge(cus_id: String, amount: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, GET_AEPS_CHARGE, this).getAepsCharge(cus_id,amount)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Its response decides whether the bank option stays selected.
     */
    private fun getBankStatus(cus_id : String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, GET_BANK_STATUS, this).getBankStatus(cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The API method takes the values in a different order from this method's parameters: bank
     * name, IFSC code, account number, holder name, then cus_id.
     */
    private fun updateAepsBank(cus_id: String, bankName : String, bankAccountNumber : String, bankIfscCode : String, bankAccountHolderName:String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, UPDATE_AEPS_DETAILS, this).updateAepsBank(bankName,bankIfscCode,bankAccountNumber,bankAccountHolderName,cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * All ten values are forwarded in the same order. For wallet payouts the caller passes blank
     * bank fields and a "0" charge.
     */
    private fun aepsPayout(cus_id: String,bank_name : String, account_number : String, ifsc_code : String,account_holder_name:String,amount : String,charge:String,type:String,device_id : String,device_name :String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, SEND_AEPS_PAYOUT, this).aepsPayout(cus_id,bank_name,account_number,ifsc_code,account_holder_name,amount,charge,type,device_id,device_name)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getAccountDetails(cus_id:String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, GET_ACCOUNT_DETAILS, this).aepsPayountAccountDetails(cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun changePayoutType(cus_id:String,payout_type : String) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, CHANGE_PAYOUT_TYPE, this).changePayoutType(cus_id,payout_type)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each block parses result as JSON and runs only for its flag. getString and getJSONObject
     * throw JSONException when a key is absent. Success means the status string contains "true",
     * so a status of "true" and one of "isTrue" would both pass.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if(flag==SEND_AEPS_PAYOUT){
            Log.e(SEND_AEPS_PAYOUT,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status!!)
            // The two payout types put the message in different places. Wallet replies carry it at
            // the top level, and bank replies nest it under a "result" object.
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)

                if (type == "payoutToWallet"){

                    val message = jsonObject.getString("message")
                    val amount = findViewById<EditText>(R.id.etAmountPay).text.toString()
                    showSuccessRechargeDialog(message,amount,charge)
                }
                else{
                    val result = jsonObject.getJSONObject("result")
                    val message = result.getString("message")
                    val amount = findViewById<EditText>(R.id.etAmountPay).text.toString()
                    showSuccessRechargeDialog(message,amount,charge)
                }
            }
            else{
                // A failed payout uses the same result dialog. Its OK button also opens the
                // history screen and finishes this one.
                val message = jsonObject.getString("message")
                val amount = findViewById<EditText>(R.id.etAmountPay).text.toString()
                showSuccessRechargeDialog(message,amount,charge)
               findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
            }
        }
        if(flag==GET_ACCOUNT_DETAILS){
            Log.e(GET_ACCOUNT_DETAILS,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status!!)
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
                // Every element overwrites the same fields, so with several entries the last one
                // wins. With an empty array nothing is filled, and the bank fields stay empty.
                val resultArray = jsonObject.getJSONArray("result")
                val len = resultArray.length()

                for (i in 0 until len) {

                    val innerObj = resultArray.getJSONObject(i)
                    val cus_id = innerObj.getString("cus_id")
                    val payout_type = innerObj.getString("payout_type")
                    payoutType = payout_type

                    Log.e("Type: ",payout_type)
                    Log.e("cus_id ",cus_id)

                    // The same JSON object is mapped to PayoutModel to read the bank details.
                    val modal = Gson().fromJson(innerObj.toString(),PayoutModel::class.java)

                    findViewById<EditText>(R.id.etAepsUserName).setText(modal.aeps_bankAccountName)
                    findViewById<EditText>(R.id.etAepsUserBank).setText(modal.bankName)
                    findViewById<EditText>(R.id.etAepsAccntNo).setText(modal.aeps_AccountNumber)
                    findViewById<EditText>(R.id.etAepsBankIfsc).setText(modal.aeps_bankIfscCode)

                    // Only the two known modes move the switch. Any other value leaves it as it
                    // was.
                    if (this.payoutType == "END OF THE DAY") findViewById<SwitchCompat>(R.id.switchSettlement).isChecked = false
                    else if (this.payoutType == "INSTANT SETTLEMENT") findViewById<SwitchCompat>(R.id.switchSettlement).isChecked = true
                }
            } else {
                val message = jsonObject.getString("message")
                toast(message)
               findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
            }
        }

        // The progress overlay is hidden before parsing, so it goes away on both outcomes.
        if (flag==GET_AEPS_CHARGE) {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
            Log.e(GET_AEPS_CHARGE,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status!!)
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
               // The local value shadows the field, so it is copied into this.charge. The PIN
               // handler later sends it with the payout, and the result dialog shows it.
               val charge =  jsonObject.getString("result")
                this.charge = charge
                showConfirmDialog(type,charge)
            }
            else{
                val message =  jsonObject.getString("message")
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            }
        }

        // The server text is read from "result" before the status check, and it is shown on
        // success and failure alike.
        if (flag==CHANGE_PAYOUT_TYPE) {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
            Log.e(CHANGE_PAYOUT_TYPE,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val result1 = jsonObject.getString("result")
            Log.e("status",status!!)
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
                toast(result1)
            }
            else{
                val message =  jsonObject.getString("result")
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            }
        }

        if (flag==GET_BANK_STATUS) {
            Log.e(GET_BANK_STATUS,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status!!)
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
                // Only the exact string "active" enables bank payouts. Any other value unchecks
                // the bank radio and leaves type unchanged, so a wallet selection stays in effect.
                if (jsonObject.getString("bank_status") == "active"){
                    findViewById<RadioButton>(R.id.rbPayoutToBank).isChecked = true
                    if (findViewById<RadioButton>(R.id.rbPayoutToBank).isChecked){
                        findViewById<LinearLayout>(R.id.ll_settlement).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_payOutToBAnk).visibility = View.VISIBLE
                        type = "payoutToBank"
                        findViewById<RadioButton>(R.id.rbPayoutToWallet).isChecked = false
                    }
                }else{
                    findViewById<RadioButton>(R.id.rbPayoutToBank).isChecked = false
                    toast("Bank is currently inactive, please contact admin.")
                }
            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
                val message =  jsonObject.getString("message")
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            }
        }

        // The new bank details are copied from the change-bank dialog's fields into the main
        // screen only on success. Its views remain readable after the dismiss in chanegBankDialog.
        if (flag==UPDATE_AEPS_DETAILS) {
            Log.e(UPDATE_AEPS_DETAILS,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status!!)
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
               findViewById<EditText>(R.id.etAepsAccntNo).setText(dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).text.toString())
               findViewById<EditText>(R.id.etAepsUserBank).setText(dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).text.toString())
               findViewById<EditText>(R.id.etAepsUserName).setText(dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).text.toString())
               findViewById<EditText>(R.id.etAepsBankIfsc).setText(dialog.findViewById<EditText>(R.id.etBankIfscUpdate).text.toString())
               toast(jsonObject.getString("message"))
            }
            else{
               findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.GONE)
               toast(jsonObject.getString("message"))
            }
        }

        // After a verified PIN, the payout is sent with the current screen values. Bank payouts
        // use the four bank fields and the fetched charge. Wallet payouts send blanks and a "0"
        // charge. The device id and name here come from AppCommonMethods, not from the preferences
        // used for the PIN request.
        if (flag==CONFIRMPIN_API) {
            Log.e(CONFIRMPIN_API,result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message =  jsonObject.getString("message")
            Log.e("status",status!!)
            Log.e("message",message!!)
            if (status.contains("true")){
                // The overlay is hidden here, and aepsPayout shows it again right away when the
                // network is available.
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                if (type=="payoutToBank"){
                    aepsPayout(userModel.cus_id,findViewById<EditText>(R.id.etAepsUserBank).text.toString(),findViewById<EditText>(R.id.etAepsAccntNo).text.toString(),findViewById<EditText>(R.id.etAepsBankIfsc).text.toString(),findViewById<EditText>(R.id.etAepsUserName).text.toString(),findViewById<EditText>(R.id.etAmountPay).text.toString(),charge,type,AppCommonMethods.getDeviceId(this),AppCommonMethods.getDeviceName())
                }
                else aepsPayout(userModel.cus_id,"","","","",findViewById<EditText>(R.id.etAmountPay).text.toString(),"0",type,AppCommonMethods.getDeviceId(this),AppCommonMethods.getDeviceName())
                dialog.dismiss()

            }

            else {
                findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                toast(message)
                dialog.dismiss()

            }
        }

    }

    /**
     * Not cancelable, so OK is the only way out. It opens the payout history and finishes this
     * screen, so back does not return here. Example for a bank payout of 500 with charge 10:
     * "Amount : ₹500", "Charge :₹10", then the status text, one per line.
     */
    private fun showSuccessRechargeDialog(response: String, amount: String,charge:String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Request Status")
        alertDialog.setMessage(  if (type=="payoutToBank") "Amount : \u20B9$amount \nCharge :\u20B9$charge \nStatus :${response}"  else "Amount : \u20B9$amount \nStatus :${response}")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                startActivity(Intent(this, PayoutHistoryActivity::class.java))
                finish()
            })

        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    /**
     * The type parameter shadows the field with the same value. The amount is read live from the
     * input, and the charge line appears only for bank payouts. OK opens the PIN dialog, and
     * Cancel just closes.
     */
    private fun showConfirmDialog(type: String,charge:String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Confirm")
        alertDialog.setMessage( if (type=="payoutToBank") "Amount : \u20B9${findViewById<EditText>(R.id.etAmountPay).text} \nCharge :\u20B9$charge" else "Amount : \u20B9${findViewById<EditText>(R.id.etAmountPay).text}")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                confirmPin()
                dialog.cancel()

            })
        alertDialog.setNegativeButton(
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })

        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    /**
     * Builds a full-screen-themed, non-cancelable dialog and stores it in the dialog field. The
     * update handler later reads the entered values from that field.
     */
    fun chanegBankDialog() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_changbank)
        // Fields are checked in order: account number, bank, holder name, then IFSC. The first
        // empty one gets focus and an error, and nothing is sent. If all are filled, the update
        // request goes out and the dialog closes before the reply arrives.
        dialog.findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).error = "Invalid Account Number"
            }
            else if (dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).error = "Invalid Bank"
            }
            else if (dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).error = "Invalid Name"
            }
            else if (dialog.findViewById<EditText>(R.id.etBankIfscUpdate).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etBankIfscUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etBankIfscUpdate).error = "Invalid IFSC"
            }
            else {
               updateAepsBank(userModel.cus_id,dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).text.toString(),dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).text.toString(),dialog.findViewById<EditText>(R.id.etBankIfscUpdate).text.toString(),dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).text.toString())
               dialog.dismiss()
            }
        }
        // The soft input mode asks for the keyboard to appear with the dialog.
        val window: Window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    /**
     * Builds the PIN dialog in the shared dialog field, replacing any earlier change-bank dialog.
     * Cancel re-enables btnTransferFunds on the main layout and closes.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
            dialog.dismiss()
        }
        val window: Window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // An empty PIN shows an error and keeps the dialog open. Otherwise the PIN is sent for
        // verification, and the CONFIRMPIN_API handler continues the payout.
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                confirmPinApi(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pass, userModel.cus_mobile,
                    userModel.cus_type)
                // The dialog closes as soon as the request is sent. A wrong PIN therefore needs a
                // new pass through the send button.
                dialog.dismiss()
            }
        }
        dialog.show()
    }
    /**
     * verifyPin is sent the mobile number, the entered PIN and cus_id from userModel. Its reply is
     * handled under CONFIRMPIN_API.
     */
    private fun confirmPinApi(
        mobile: String,
        pin: String,
        deviceId: String,
        deviceName: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable) {
                AppApiCalls(
                    this,
                    CONFIRMPIN_API,
                    this
                ).verifyPin(mobile, pin, userModel.cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
}
