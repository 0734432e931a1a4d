/*
 * Collects an AEPS request (Aadhaar number, mobile number, bank, amount and fingerprint device)
 * and passes it to MantraDeviceActivity. onCreate reads the transaction name and type from the
 * intent, sets the title, and hides the amount row for balance checks and mini statements. Tapping
 * the bank field fetches the bank list through AppApiCalls. The reply arrives in
 * onAPICallCompleteListner, which fills bankListModelArrayList and opens a searchable bottom
 * sheet; picking a bank there in onClickAtOKButton sets the bank name and IIN. The device spinner
 * sets selected_device, and the submit handler checks the fields in a fixed order before it builds
 * the extras bundle.
 */
package com.obrirel.tiktik.activities_aeps.cashwithdraw

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_aeps.aepsfinger.AepsBankModel
import com.obrirel.tiktik.activities_aeps.aepsfinger.BankAepsListAdapter
import com.obrirel.tiktik.activities_aeps.aepsfinger.MantraDeviceActivity
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_cash_withdrawal_acitvity.*

import org.json.JSONException
import org.json.JSONObject

class CashWithdrawalAcitvity : AppCompatActivity(), BankAepsListAdapter.ListAdapterListener,
    AppApiCalls.OnAPICallCompleteListener, AdapterView.OnItemSelectedListener {
    /**
     * Filled in onCreate from the JSON stored under "userModel"; its cus_id goes to the bank-list
     * call and into every submit bundle.
     */
    lateinit var userModel: UserModel
    private val AEPS_BANKS = "AEPS_BANKS"
    private val AEPS_TRANSACTION = "AEPS_TRANSACTION"
    lateinit var bankListAdapter: BankAepsListAdapter
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * Holds the full fetched list. filter never changes it, so clearing the search shows every
     * bank again. It is cleared at the start of each AEPS_BANKS reply.
     */
    var bankListModelArrayList = ArrayList<AepsBankModel>()
    var transaction: String = ""
    var pidData: String = ""
    /**
     * Set only in onClickAtOKButton from the chosen bank's iinno, and sent under the key
     * nationalBankIdenticationNumber in both submit bundles.
     */
    lateinit var nationalBankIdenticationNumber: String
    /**
     * Compared case-sensitively with ministatement and balancecheck in the submit handler, while
     * transaction is matched ignoring case.
     */
    var transactionType: String = ""
    var sendAmount: String = "0"
    /**
     * Assigned only by onItemSelected, from list_of_items.
     */
    lateinit var selected_device:String

    /**
     * Spinner positions index straight into this array, so position 0 is Mantra MFS100. Reordering
     * it changes which name the submit handler compares.
     */
    var list_of_items = arrayOf(
        "Mantra MFS100",
        "Morpho",
        "SecuGen",
        "Precision PB 510",
        "Startek"
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_withdrawal_acitvity)
        val gson = Gson()
        userModel = gson.fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val bundle = intent.extras
        if (bundle != null) {
            // The string template turns a missing extra into the text null, so these three fields
            // never hold Kotlin null.
            transaction = "${bundle.getString("transaction")}"
            pidData = "${bundle.getString("pid")}"
            transactionType = "${bundle.getString("transactionType")}"
            // Titles are matched ignoring case. The two read-only kinds also hide the amount row,
            // because their amount is forced to 0 on submit.
            if (transaction.equals("Cash Withdrawal", true)) {
                tv_title.text = "Cash Withdrawal"
            } else if (transaction.equals("Balance Check", true)) {
                tv_title.text = "Balance Check"
                ll_aepsamount.visibility=View.GONE
            } else if (transaction.equals("Aadhar Pay", true)) {
                tv_title.text = "Aadhar Pay"
            } else if (transaction.equals("Mini Statement", true)) {
                tv_title.text = "Mini Statement"
                ll_aepsamount.visibility=View.GONE
            } else if (transaction.equals("Cash Deposit", true)) {
                tv_title.text = "Cash Deposit"
            }

        }

        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        tvSelectBank.setOnClickListener {
            bankListAeps()
        }

        // The checks run in this order and stop at the first failure: the Aadhaar field has at
        // least 12 characters, AppCommonMethods.checkForMobile accepts the mobile field, a bank
        // name is shown, and transactionType is not empty. Each failure focuses its field and sets
        // an error, or shows a toast.
        btnSubmit.setOnClickListener {
            if(etAepsAadharNo.text.toString().length>=12 && etAepsAadharNo.text.isNotEmpty()){
                if(AppCommonMethods.checkForMobile(etAepsMobileNumber)){
                    if(!tvSelectBank.text.toString().isEmpty()){
                        if(!transactionType.isEmpty()){
                            // Balance checks and mini statements send amount 0. They open
                            // MantraDeviceActivity only when the device is Mantra MFS100, and this
                            // bundle carries no bankName.
                            if(transactionType=="ministatement" || transactionType=="balancecheck"){
                                sendAmount="0"
                                if(selected_device.isEmpty()){
                                    Toast.makeText(this,"Please Select A Device",Toast.LENGTH_SHORT).show()
                                }
                                else{
                                    if(selected_device.equals("Mantra MFS100")){
                                        val bundle=Bundle()
                                        bundle.putString("flag","aeps")
                                        bundle.putString("cus_id",userModel.cus_id)
                                        bundle.putString("aadhar_no",etAepsAadharNo.text.toString())
                                        bundle.putString("nationalBankIdenticationNumber", nationalBankIdenticationNumber)
                                        bundle.putString("mobile_no",etAepsMobileNumber.text.toString())
                                        bundle.putString("transactionType", transactionType)
                                        bundle.putString("sendAmount", sendAmount)
                                        var intent = Intent(this, MantraDeviceActivity::class.java)
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                    else if(selected_device.equals("Morpho")){

                                    }
                                }
                            }
                            else{
                                // Non-digit text or a value past Int.MAX_VALUE counts as an invalid
                                // amount. The raw text is sent, so "0500" passes and is sent as
                                // "0500".
                                if(etAepsAmount.text.isNotEmpty()&&(etAepsAmount.text.toString().toIntOrNull() ?: 0)>0){
                                    // For example, 250 parses to a positive number and is stored
                                    // and sent as the text 250. In this branch every selected
                                    // device opens MantraDeviceActivity, and bankName is added to
                                    // the bundle.
                                    sendAmount= etAepsAmount.text.toString()
                                    if(selected_device.isEmpty()){
                                        Toast.makeText(this,"Please Select A Device",Toast.LENGTH_SHORT).show()
                                    }
                                    else{
                                        val bundle=Bundle()
                                        bundle.putString("flag","aeps")
                                        bundle.putString("cus_id",userModel.cus_id)
                                        bundle.putString("aadhar_no",etAepsAadharNo.text.toString())
                                        bundle.putString("nationalBankIdenticationNumber", nationalBankIdenticationNumber)
                                        bundle.putString("mobile_no",etAepsMobileNumber.text.toString())
                                        bundle.putString("transactionType", transactionType)
                                        bundle.putString("sendAmount", sendAmount)
                                        bundle.putString("bankName",tvSelectBank.text.toString())
                                        var intent = Intent(this, MantraDeviceActivity::class.java)
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                }
                                else{
                                    etAepsAmount.requestFocus()
                                    etAepsAmount.error = "Invalid Amount"
                                }
                            }
                        }
                        else{
                            toast("Please Select Transaction Type")
                        }
                    }
                    else{
                        tvSelectBank.requestFocus()
                        tvSelectBank.error="Please Select Bank"
                    }
                }
                else{
                    etAepsMobileNumber.requestFocus()
                    etAepsMobileNumber.error = "Invalid Mobile"
                }
            }
            else{
                etAepsAadharNo.requestFocus()
                etAepsAadharNo.error = "Invalid Aadhar Number"
            }
        }
        spinner.setOnItemSelectedListener(this)
        var ad = ArrayAdapter(this, android.R.layout.simple_spinner_item, list_of_items)
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(ad);

    }


    /**
     * Runs on each tap of the bank field, so each tap fetches the list again and, on success,
     * builds a new sheet.
     */
    fun bankListAeps() {
        // The progress bar is hidden again in onAPICallCompleteListner, on both the success and
        // failure branches, or at once when offline.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, AEPS_BANKS, this).bankListAeps(userModel.cus_id)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stores the name at the chosen position; nothing else in the file writes selected_device.
        selected_device=list_of_items[position]
    }
    /**
     * A malformed body gives an empty status, a failure. Status is matched by substring, so any
     * value containing "true" counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Replies with any other flag are ignored.
        if (flag == AEPS_BANKS) {
            // Cleared before parsing so that a repeat fetch does not duplicate banks. On a failed
            // status the list stays empty and no sheet opens.
            bankListModelArrayList.clear()
            Log.e("AEPS_BANKS", result)
            val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val statusValue = jsonObject.optString("status")
            Log.e("status", statusValue)
            if (statusValue.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    // Each element of result is mapped to AepsBankModel with Gson. The sheet opens
                    // only after the whole array is read.
                    val json = jsonArray.getJSONObject(i)
                    Log.e("aeps_bank_id ", json.getString("aeps_bank_id"))
                    val bankListModel: AepsBankModel =
                        Gson().fromJson(json.toString(), AepsBankModel::class.java)
                    bankListModelArrayList.add(bankListModel)
                }
                ShowBottomSheetBankList()

            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
        
    }

    /**
     * Creates a new dialog and adapter on each call and replaces bottomSheetDialogUsers and
     * bankListAdapter, so filter and onClickAtOKButton act on the newest sheet.
     */
    private fun ShowBottomSheetBankList() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)

        view.findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        val recyclerViewUserList: RecyclerView = view.findViewById(R.id.rvBankList)
        recyclerViewUserList.layoutManager = LinearLayoutManager(this)
        bankListAdapter =
            BankAepsListAdapter(recyclerViewUserList.context, bankListModelArrayList, this)
        recyclerViewUserList.adapter=bankListAdapter
        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(view)
        // After setContentView the inflated view sits inside the sheet's container, so its parent
        // yields the behavior. Setting STATE_EXPANDED opens the sheet at full height instead of a
        // partial peek.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        bottomSheetDialogUsers!!.show()
    }

    /**
     * Keeps banks whose bankName contains the text, ignoring case; empty text keeps all of them.
     * For example, "co" keeps "Co-op Bank" and "City Coast" but drops "Union".
     */
    fun filter(text: String) {
        val temp = ArrayList<AepsBankModel>()
        for (d in bankListModelArrayList) {
            if (d.bankName.contains(text, true)
            )
                temp.add(d)
        }
        // The adapter gets the filtered copy, and bankListModelArrayList stays whole for the next
        // keystroke.
        bankListAdapter.updateList(temp)
    }

    override fun onClickAtOKButton(mobileRechargeModal: AepsBankModel?) {
        // A null pick leaves the earlier bank name and IIN in place; the sheet is dismissed in
        // either case.
        if (mobileRechargeModal != null) {
            tvSelectBank.text=mobileRechargeModal.bankName
            nationalBankIdenticationNumber=mobileRechargeModal.iinno
        }
        bottomSheetDialogUsers!!.dismiss()
    }

}
