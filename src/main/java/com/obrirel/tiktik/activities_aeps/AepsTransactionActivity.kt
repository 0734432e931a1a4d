/*
 * Collects the inputs for an AEPS transaction (Aadhaar number, mobile number, bank, transaction
 * type, amount and fingerprint device), checks them when Submit is tapped, and passes them in a
 * Bundle to MantraDeviceActivity. Tapping the bank field requests the bank list through
 * AppApiCalls with the AEPS_BANKS flag. The reply comes back in onAPICallCompleteListner, which
 * fills bankListModelArrayList and opens a searchable bottom sheet. Picking a bank in that sheet
 * calls onClickAtOKButton, which sets the bank name and its IIN. Radio-button and spinner
 * listeners keep transactionType and selected_device up to date, and the submit handler reads
 * them.
 */
package com.obrirel.tiktik.activities_aeps

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import com.obrirel.tiktik.utils.NumberToWordsConverter

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the listener for three sources: the bank adapter's pick callback, API replies, and
 * device spinner selection.
 */
class AepsTransactionActivity : AppCompatActivity(), BankAepsListAdapter.ListAdapterListener,
    AppApiCalls.OnAPICallCompleteListener, AdapterView.OnItemSelectedListener {
    /**
     * Created anew each time ShowBottomSheetBankList runs, and dismissed in onClickAtOKButton
     * after a bank is picked.
     */
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * The full, unfiltered bank list. It is cleared and refilled on every AEPS_BANKS reply. filter
     * reads from it but never changes it, so clearing the search text brings back every bank.
     */
    var bankListModelArrayList = ArrayList<AepsBankModel>()
    /**
     * Rebuilt on every ShowBottomSheetBankList call, so filter can only be used after the sheet
     * has been shown once.
     */
    lateinit var bankListAdapter: BankAepsListAdapter

    /**
     * This request tag is passed to AppApiCalls and compared in onAPICallCompleteListner to send
     * each reply to the right branch.
     */
    private val AEPS_BANKS = "AEPS_BANKS"
    private val AEPS_TRANSACTION = "AEPS_TRANSACTION"
    /**
     * Reads the "pid" extra. If the intent has extras but no "pid", toString on the null result
     * stores the text "null".
     */
    var pidData: String = ""
    /**
     * Assigned only in onClickAtOKButton, from the chosen bank's iinno. Submit then forwards it to
     * the device screen.
     */
    lateinit var nationalBankIdenticationNumber: String
    /**
     * Holds one of "cashwithdrawal", "balancecheck", "ministatement" or "aadharpay" once a radio
     * button is tapped. While it is still empty, submit stops with a toast.
     */
    var transactionType: String = ""
    /**
     * Holds the entered amount for cash withdrawal and Aadhaar pay, and "0" for balance check and
     * mini statement.
     */
    var sendAmount: String = "0"
    /**
     * Set only by onItemSelected, using the spinner position.
     */
    lateinit var selected_device: String
    /**
     * The spinner adapter is built from this same array, so a spinner position is also an index
     * into it.
     */
    var list_of_items = arrayOf("Mantra MFS100", "Morpho", "SecuGen", "Precision PB 510", "Startek")


    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_transaction)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        findViewById<EditText>(R.id.etAepsAmount).addTextChangedListener(textWatcher)

        val gson = Gson()
        // The user record is stored in prefs as JSON. Its cus_id is sent with the bank-list
        // request and in the device-screen bundle.
        userModel = gson.fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)


        if (intent.getExtras() != null) {
            val bundle = intent.getExtras()
            pidData = bundle!!.getString("pid").toString()
        }

        findViewById<TextView>(R.id.tvSelectBank).setOnClickListener {
            bankListAeps()
        }

        // The four radio buttons are managed by hand. Each click records its type, checks itself
        // and unchecks the other three. Cash withdrawal and Aadhaar pay show the amount row;
        // balance check and mini statement hide it. For example, tapping Mini Statement sets
        // transactionType to "ministatement" and hides ll_aepsamount.
        findViewById<RadioButton>(R.id.rbCashWithdrawal).setOnClickListener {
            transactionType = "cashwithdrawal"
            findViewById<RadioButton>(R.id.rbCashWithdrawal).isChecked = true
            if (findViewById<RadioButton>(R.id.rbCashWithdrawal).isChecked) {
                findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked = false
                findViewById<RadioButton>(R.id.rbMiniStatement).isChecked = false
                findViewById<RadioButton>(R.id.rbAadharPayment).isChecked = false
                findViewById<LinearLayout>(R.id.ll_aepsamount).visibility = View.VISIBLE
            }
        }
        // Balance check needs no amount, so the amount row is hidden.
        findViewById<RadioButton>(R.id.rbBalanceCheck).setOnClickListener {
            transactionType = "balancecheck"
            findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked = true
            if (findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked) {
                findViewById<RadioButton>(R.id.rbCashWithdrawal).isChecked = false
                findViewById<RadioButton>(R.id.rbMiniStatement).isChecked = false
                findViewById<RadioButton>(R.id.rbAadharPayment).isChecked = false
                findViewById<LinearLayout>(R.id.ll_aepsamount).visibility = View.GONE
            }
        }
        // Mini statement needs no amount either, so the amount row is hidden here too.
        findViewById<RadioButton>(R.id.rbMiniStatement).setOnClickListener {
            transactionType = "ministatement"
            findViewById<RadioButton>(R.id.rbMiniStatement).isChecked = true
            if (findViewById<RadioButton>(R.id.rbMiniStatement).isChecked) {
                findViewById<RadioButton>(R.id.rbCashWithdrawal).isChecked = false
                findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked = false
                findViewById<RadioButton>(R.id.rbAadharPayment).isChecked = false
                findViewById<LinearLayout>(R.id.ll_aepsamount).visibility = View.GONE
            }
        }
        // Aadhaar pay needs an amount, so the amount row is shown again.
        findViewById<RadioButton>(R.id.rbAadharPayment).setOnClickListener {
            transactionType = "aadharpay"
            findViewById<RadioButton>(R.id.rbAadharPayment).isChecked = true
            if (findViewById<RadioButton>(R.id.rbAadharPayment).isChecked) {
                findViewById<RadioButton>(R.id.rbCashWithdrawal).isChecked = false
                findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked = false
                findViewById<RadioButton>(R.id.rbMiniStatement).isChecked = false
                findViewById<LinearLayout>(R.id.ll_aepsamount).visibility = View.VISIBLE
            }
        }

        // Checks run in this order: Aadhaar, mobile, bank, transaction type, then amount (for
        // types that need one), then device. The first check that fails marks its field or shows a
        // toast and returns, so nothing is launched.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {

            //Check Aadhar No
            if (findViewById<EditText>(R.id.etAepsAadharNo).text.toString().length < 12 ||
                findViewById<EditText>(R.id.etAepsAadharNo).text.isNullOrEmpty()
            ) {
                // Only the length is checked. Eleven characters fail; any text of twelve or more
                // characters passes this step.
                findViewById<EditText>(R.id.etAepsAadharNo).requestFocus()
                findViewById<EditText>(R.id.etAepsAadharNo).error = "Invalid Aadhar Number"
                return@setOnClickListener
            } else {
                //Check Mobile No
                if (!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etAepsMobileNumber))) {
                    findViewById<EditText>(R.id.etAepsMobileNumber).requestFocus()
                    findViewById<EditText>(R.id.etAepsMobileNumber).error = "Invalid Mobile"
                    return@setOnClickListener
                } else {

                    // The bank check looks only at whether tvSelectBank's text is empty. That text
                    // and the IIN are both set together in onClickAtOKButton.
                    if (findViewById<TextView>(R.id.tvSelectBank).text.toString().isEmpty()) {
                        findViewById<TextView>(R.id.tvSelectBank).requestFocus()
                        findViewById<TextView>(R.id.tvSelectBank).error = "Please Select Bank"
                        return@setOnClickListener

                    } else {
                        if (transactionType.isEmpty()) {
                            toast("Please Select Transaction Type")
                            return@setOnClickListener
                        } else {

                            // Only cash withdrawal and Aadhaar pay reach the amount check. For
                            // example, "500" passes, while "0", "-3" and "abc" (which toIntOrNull
                            // turns into 0) all fail.
                            if (transactionType != "ministatement" &&
                                transactionType != "balancecheck"
                            ) {
                                // Text that is not a whole Int, values above 2147483647 included,
                                // counts as an invalid amount.
                                if (findViewById<EditText>(R.id.etAepsAmount).text.toString()
                                        .isEmpty() || (findViewById<EditText>(R.id.etAepsAmount).text.toString()
                                        .toIntOrNull() ?: 0) <= 0
                                ) {
                                    findViewById<EditText>(R.id.etAepsAmount).requestFocus()
                                    findViewById<EditText>(R.id.etAepsAmount).error =
                                        "Invalid Amount"
                                    return@setOnClickListener
                                } else {
                                    // The raw text is stored as typed. It has just passed the
                                    // positive-Int check above.
                                    sendAmount =
                                        findViewById<EditText>(R.id.etAepsAmount).text.toString()


                                    if (selected_device.isEmpty()) {
                                        Toast.makeText(
                                            this@AepsTransactionActivity,
                                            "Please Select A Device",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {

                                        // On this amount path, every device choice opens
                                        // MantraDeviceActivity. The bundle also carries bankName,
                                        // which the no-amount branch below leaves out.
                                        var bundle = Bundle()
                                        bundle.putString("flag", "aeps")
                                        bundle.putString("cus_id", userModel.cus_id)
                                        bundle.putString(
                                            "aadhar_no",
                                            findViewById<EditText>(R.id.etAepsAadharNo).text.toString()
                                        )
                                        bundle.putString(
                                            "nationalBankIdenticationNumber",
                                            nationalBankIdenticationNumber
                                        )
                                        bundle.putString(
                                            "mobile_no",
                                            findViewById<EditText>(R.id.etAepsMobileNumber).text.toString()
                                        )
                                        bundle.putString("transactionType", transactionType)
                                        bundle.putString("sendAmount", sendAmount)
                                        bundle.putString(
                                            "bankName",
                                            findViewById<TextView>(R.id.tvSelectBank).text.toString()
                                        )


                                        var intent = Intent(this, MantraDeviceActivity::class.java)
                                        intent.putExtras(bundle)
                                        startActivity(intent)

                                    }
                                }
                            } else {
                                // Balance check and mini statement always send an amount of "0".
                                sendAmount = "0"
                                if (selected_device.isEmpty()) {
                                    Toast.makeText(
                                        this@AepsTransactionActivity,
                                        "Please Select A Device",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {

                                    // In this branch the device screen opens only when "Mantra
                                    // MFS100" is the selected device.
                                    if (selected_device.equals("Mantra MFS100")) {
                                        var bundle = Bundle()
                                        bundle.putString("flag", "aeps")
                                        bundle.putString("cus_id", userModel.cus_id)
                                        bundle.putString(
                                            "aadhar_no",
                                            findViewById<EditText>(R.id.etAepsAadharNo).text.toString()
                                        )
                                        bundle.putString(
                                            "nationalBankIdenticationNumber",
                                            nationalBankIdenticationNumber
                                        )
                                        bundle.putString(
                                            "mobile_no",
                                            findViewById<EditText>(R.id.etAepsMobileNumber).text.toString()
                                        )
                                        bundle.putString("transactionType", transactionType)
                                        bundle.putString("sendAmount", sendAmount)


                                        var intent = Intent(this, MantraDeviceActivity::class.java)
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    } else if (selected_device.equals("Morpho")) {

                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        // The activity itself handles selections. Each pick writes the device name into
        // selected_device.
        val spin = findViewById<Spinner>(R.id.spinner)
        spin.onItemSelectedListener = this

        // Create the instance of ArrayAdapter
        // having the list of devices
        val ad: ArrayAdapter<*> = ArrayAdapter<Any?>(
            this,
            android.R.layout.simple_spinner_item,
            list_of_items
        )

        // set simple layout resource file
        // for each item of spinner
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Set the ArrayAdapter (ad) data on the
        // Spinner which binds data to spinner
        findViewById<Spinner>(R.id.spinner).adapter = ad
    }

    /**
     * Writes the typed amount in words into tvNTW after every edit of etAepsAmount.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The field is read directly rather than through s. Values above Int.MAX_VALUE are not
            // put into words.
            val amount = findViewById<EditText>(R.id.etAepsAmount).text.toString()
            // toIntOrNull has already confirmed the text is a valid Int, so the parseInt below
            // cannot throw. For example, typing "250" passes 250 to numToWords.
            if (amount.toIntOrNull() != null) {
                findViewById<TextView>(R.id.tvNTW).setText(
                    numToWords(
                        Integer.parseInt(
                            findViewById<EditText>(R.id.etAepsAmount).text.toString()
                        )
                    )
                )
            } else {
                // An empty or too large amount clears the amount-in-words line so it never shows
                // an earlier value.
                findViewById<TextView>(R.id.tvNTW).setText("")
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Hands the conversion to NumberToWordsConverter and returns its text unchanged.
     */
    fun numToWords(n: Int): String {
        return NumberToWordsConverter.convert(n)
    }

    /**
     * The position indexes list_of_items directly. For example, position 1 gives "Morpho".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selected_device = list_of_items[position]
    }

    /**
     * An empty selection leaves selected_device as it was.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Sends the bank-list request for the current cus_id. The reply arrives later in
     * onAPICallCompleteListner under the AEPS_BANKS flag, and that handler opens the sheet.
     */
    fun bankListAeps() {
        // The progress bar is hidden again in the AEPS_BANKS reply branch, or at once when offline.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        // Without a network connection, no request is sent. The spinner is hidden at once and a
        // toast is shown.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val apiCalls = AppApiCalls(this, AEPS_BANKS, this)
            apiCalls.bankListAeps(userModel.cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the bank-picker sheet. It adds a search box that filters as the user types, a
     * RecyclerView whose adapter starts with the full bankListModelArrayList, and this activity as
     * the pick listener.
     */
    private fun ShowBottomSheetBankList() {
        val dialogView = layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)

        //Search text watcher for bank name
        dialogView.findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object :
            TextWatcher {
            // Filtering runs after each edit, using the whole current search text.
            override fun afterTextChanged(s: Editable?) {
                //after the change calling the method and passing the search input
                filter(s.toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        val rvBankList = dialogView.findViewById<RecyclerView>(R.id.rvBankList)
        rvBankList.setLayoutManager(LinearLayoutManager(this))
        bankListAdapter = BankAepsListAdapter(rvBankList.context, bankListModelArrayList, this)
        dialogView.findViewById<RecyclerView>(R.id.rvBankList)
            .setAdapter(bankListAdapter) //bank list adapter for the bottom sheet

        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(dialogView)
        // The sheet's parent view only exists after setContentView. Forcing STATE_EXPANDED opens
        // the sheet at full height, so the list is visible without dragging.
        val behavior = BottomSheetBehavior.from(dialogView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialogUsers!!.show()
    }


    /**
     * Called by the adapter when a bank is picked. A null pick leaves the bank and IIN unchanged,
     * but the sheet is still dismissed. A non-null pick must carry an iinno, because !! throws on
     * null.
     */
    override fun onClickAtOKButton(mobileRechargeModal: AepsBankModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvSelectBank).text = mobileRechargeModal.bankName
            nationalBankIdenticationNumber = mobileRechargeModal.iinno!!
        }
        bottomSheetDialogUsers!!.dismiss()
    }

    //Searching from the list
    fun filter(text: String) {
        val filterdNames = ArrayList<AepsBankModel>()
        for (user in bankListModelArrayList) {
            if (user.bankName.contains(text, ignoreCase = true)) {
                filterdNames.add(user)
            }
        }
        bankListAdapter.updateList(filterdNames)
    }

    /**
     * Every API reply comes through here. The flag decides which branch handles it; the two
     * branches are independent checks, not else-if.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(AEPS_BANKS)) {

            // The list is cleared first, so tapping the bank field again does not add duplicate
            // banks.
            bankListModelArrayList.clear()
            Log.e("AEPS_BANKS", result)
            // A body that is not JSON, or has no status, gives an empty status: a failure.
            val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status = jsonObject.optString("status")
            Log.e("status", status)
            // Any status text that contains "true" counts as success. An empty status, from a
            // missing key or unparseable body, does not.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // Each element of "result" is turned into an AepsBankModel by Gson and added in
                // server order. Json3.getString requires each element to have an aeps_bank_id.
                val jsonArray = jsonObject.getJSONArray("result")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val Json3 = jsonArray.getJSONObject(i)
                    Log.e("aeps_bank_id ", Json3.getString("aeps_bank_id"))
                    val serviceModal_ =
                        Gson().fromJson(Json3.toString(), AepsBankModel::class.java)
                    bankListModelArrayList.add(serviceModal_)
                }
                // The sheet opens only after a successful reply has filled the list.
                ShowBottomSheetBankList()
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        // This reply holds an outer status and a nested "result" object with its own status and
        // message. Its message is shown in both cases; on success, ReportsActivity is opened as
        // well.
        if (flag.equals(AEPS_TRANSACTION)) {
            Log.e("AEPS_TRANSACTION", result)
            // This branch reads the body with getString and getJSONObject, which throw
            // JSONException when a key is missing. Nothing here catches that.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            jsonObject.getString("result")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                val resultObject = jsonObject.getJSONObject("result")

                val retailerstatus = resultObject.getString("status")
                val message = resultObject.getString("message")
                // Only the exact text "false" counts as a refusal. Any other nested status leads
                // to the reports screen.
                if (retailerstatus.equals("false")) {
                    toast(message)
                } else {
                    toast(message)
                    startActivity(
                        Intent(
                            this,
                            ReportsActivity::class.java
                        )
                    )
                }
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }
}
