/*
 * Collects a fund request (amount, a bank picked from a bottom sheet list, a UTR, the recipient
 * type, the wallet type and the payment mode) and sends it through AppApiCalls. onCreate sets up
 * the spinners and listeners, rebuilds the user from preferences, then starts a balance call and a
 * bank list call. Every network reply comes back through onAPICallCompleteListner, which routes it
 * by its flag string. Bank list replies fill bankDetailsModelArrayList, which the bottom sheet
 * adapter shows and filter narrows. Picking a bank sets the lateinit bank fields that the submit
 * button reads.
 */
package com.obrirel.tiktik.fund_services

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.NumberToWordsConverter
import com.obrirel.tiktik.utils.toast

import kotlinx.android.synthetic.main.activity_request_funds.*

import org.json.JSONObject

class RequestFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    AdapterView.OnItemSelectedListener, BankDetailsAdapter.ListAdapterListener {
    /**
     * Flags handed to AppApiCalls and compared in onAPICallCompleteListner to tell which reply
     * arrived. The balance call uses the literal "BALANCE_API" instead of a constant.
     */
    private val FUNDREQUEST = "FUNDREQUEST"
    private val CHECKSAMEFUNDREQ = "CHECKSAMEFUNDREQ"
    private val GETBANK = "GETBANK"
    lateinit var userModel: UserModel
    /**
     * Each successful GETBANK reply appends to this list. The adapter built in
     * ShowBottomSheetBankList receives this same list, and filter always searches it as the full
     * set.
     */
    var bankDetailsModelArrayList = ArrayList<BankDetailsModel>()
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    lateinit var bankDetailsAdapter: BankDetailsAdapter
    /**
     * The order sets the mode codes: onItemSelected sends position + 1, so Cash Deposit is "1",
     * Cheque Deposit "2", Online Transfer "3" and IMPS/NEFT/RTGS "4".
     */
    var paymnet = arrayOf(
        "Cash Deposit",
        "Cheque Deposit",
        "Online Transfer",
        "IMPS/NEFT/RTGS"
    )
    /**
     * All four are set together in onClickAtOKButton when a bank is picked. acc_holder_name takes
     * the model's bank_account and bank_acc takes its account_id. The submit button reads bank_id,
     * acc_holder_name and bank_acc.
     */
    lateinit var bank_name: String
    lateinit var bank_id: String
    lateinit var acc_holder_name: String
    lateinit var bank_acc: String
    /**
     * Shown in spinner_type_wallet. The selected label itself, not its index, is sent as
     * wallet_type.
     */
    var wallet_type = arrayOf(
        "Prepaid",
        "PostPaid"
    )

    /**
     * Shown in spinner_type. The selected label text is sent as req_to.
     */
    var request = arrayOf(
        "Distributor",
        "Master",
        "admin"
    )
    /**
     * mode holds the payment label read once in onCreate. pay_mode holds the numeric code string
     * that goes into the request.
     */
    var mode: String = ""
    var pay_mode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the status bar gets the themed status_bar colour. On API 21 and 22 only
        // the flag is added and the colour is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar, this.getTheme())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        setContentView(R.layout.activity_request_funds)

        // Toolbar
        val custToolbar = findViewById<Toolbar>(R.id.custToolbar)
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // Rewrites tvNumberToWords on every edit of the amount.
        etAmmount.addTextChangedListener(textWatcher)
        // Tapping the bank field opens the bank list sheet. A pick there fills this field and the
        // bank fields.
        etBankName.setOnClickListener {
            ShowBottomSheetBankList()
        }

        val spin = findViewById<Spinner>(R.id.spinner_type)
        // All three spinners report to this activity. onItemSelected checks the parent id, so only
        // the mode spinner changes any state.
        spin.onItemSelectedListener = this
        val aa = ArrayAdapter(this, R.layout.simple_spinner_dropdown, request)
//Setting the ArrayAdapter data on the Spinner
        spin.adapter = aa

        val spins = findViewById<Spinner>(R.id.spinner_type_wallet)
        spins.onItemSelectedListener = this
        val aas = ArrayAdapter(this, R.layout.simple_spinner_dropdown, wallet_type)
//Setting the ArrayAdapter data on the Spinner
        spins.adapter = aas
        var spinn = findViewById<Spinner>(R.id.spinner_type_mode)

        spinn.onItemSelectedListener = this
        val pay = ArrayAdapter(this, R.layout.simple_spinner_dropdown, paymnet)

//Setting the ArrayAdapter data on the Spinner

        spinn.adapter = pay
        // pay_mode is set here from the item shown when the adapter is attached, and again in
        // onItemSelected from the position picked. The codes 1 to 4 follow the paymnet order and
        // the labels below, so a relabelled or moved entry must change in both places.
        try {
            // Get the selected spinner item value.
            mode = spinn.selectedItem.toString()
        } catch (e: Exception) {
            e.printStackTrace();
        }
        when (mode) {

            "Cheque Deposit" -> pay_mode = "2"
            "Online Transfer" -> pay_mode = "3"
            "IMPS/NEFT/RTGS" -> pay_mode = "4"
            "Cash Deposit" -> pay_mode = "1"
        }



        // Rebuilds the logged-in user from the JSON stored under "userModel". This must come
        // before getBalanceApi and getBank, because both read cus_id from userModel.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", this@RequestFundsActivity),
            UserModel::class.java
        )
        // Both calls start together and each reply hides the progress bar by itself, so the bar
        // can vanish while the other call is still running.
        this.getBalanceApi(userModel.cus_mobile)
        // The bank list request needs the loaded user model
        getBank()
        cvFundRequestBtn.setOnClickListener {

            // Checks run in this order: amount, bank, then UTR. The first empty field gets focus
            // and an error, and nothing is sent. Only emptiness is checked here.
            if (etAmmount.text.toString().length == 0) {
                etAmmount.requestFocus()
                etAmmount.setError("Invalid Amount")
            } else if (etBankName.text.toString().length == 0) {
                etBankName.requestFocus()
                etBankName.setError("Enter Bank Name")
            } else if (etUtr.text.toString().length == 0) {
                etUtr.requestFocus()
                etUtr.setError("Invalid UTR")
            } else {
                // Sends the two spinner labels as text and pay_mode as its code. bank_id,
                // acc_holder_name and bank_acc come from the last bank picked in the sheet.
                fundReqeuest(
                    userModel.cus_id,
                    spin.selectedItem.toString(),
                    etAmmount.text.toString(),
                    pay_mode,
                    bank_id,
                    acc_holder_name,
                    bank_acc,
                    etUtr.text.toString(),
                    spins.selectedItem.toString()
                )
            }
        }
    }

    /**
     * Delegates to NumberToWordsConverter. The result is shown as the amount in words.
     */
    fun numToWords(n: Int): String {
        return NumberToWordsConverter.convert(n)
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Reads the field itself rather than s. Typing "250" calls convert(250) and shows its
        // result, and clearing the field blanks the label.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (etAmmount.getText().toString().isNotEmpty()) {
                tvNumberToWords.setText(numToWords(etAmmount.getText().toString().toInt()))
            } else {
                tvNumberToWords.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * position is 0-based, so picking Cash Deposit (0) gives "1" and IMPS/NEFT/RTGS (3) gives "4".
     * A spinner also reports its first selection after layout, so pay_mode gets set even if the
     * user never touches it.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent?.id == R.id.spinner_type_mode) pay_mode = (position + 1).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * The pay_mode parameter shadows the field of the same name. The progress bar is shown before
     * the network check and is hidden again if there is no connection.
     */
    private fun fundReqeuest(
        cusId: String,
        req_to: String,
        amount: String,
        pay_mode: String,
        bank: String,
        account_holder_name: String,
        account_number: String,
        ref_no: String,
        wallet_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@RequestFundsActivity).isNetworkAvailable()) {
            // The activity is both the context and the listener, so the reply returns to
            // onAPICallCompleteListner with flag FUNDREQUEST.
            AppApiCalls(this@RequestFundsActivity, FUNDREQUEST, this@RequestFundsActivity)
                .fundRequestApi(
                    cusId,
                    req_to,
                    amount,
                    pay_mode,
                    bank,
                    account_holder_name,
                    account_number,
                    ref_no,
                    wallet_type
                )
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this@RequestFundsActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each block tests the flag on its own and parses result as a JSON object with a "status"
     * string. A reply counts as success when status contains "true", not when it equals it.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(FUNDREQUEST)) {
            Log.e("FUNDREQUEST", result)
            val o = JSONObject(result)
            val flagStatus = o.getString("status")
            Log.e("status", flagStatus)
            // After success, the dialog leaves the screen. After failure, the user stays on the
            // form.
            if (flagStatus.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                showSuccessRechargeDialog()
            } else {
                progress_bar.visibility = View.INVISIBLE
                showFailedRechargeDialog()
            }
        }
        // The balance reply is acted on only when status is not true. A successful balance is not
        // displayed here.
        if (flag.equals("BALANCE_API")) {
            progress_bar.visibility = View.GONE
            Log.e("BALANCE_API", result)
            val o = JSONObject(result)
            val flagStatus = o.getString("status")
            val message = o.getString("message")
            Log.e("status", flagStatus)
            Log.e("message", message)
            if (!flagStatus.contains("true")) {
                progress_bar.visibility = View.GONE
                // Compares the whole message text to R.string.error_expired_token, so the server
                // wording must match that string exactly for the logout dialog to appear.
                if (message == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(this@RequestFundsActivity)
                } else {
                    toast(message.trim())
                }
            }
        }

        if (flag.equals(GETBANK)) {
            progress_bar.visibility = View.GONE
            Log.e(GETBANK, result)
            val o = JSONObject(result)
            val flagStatus = o.getString("status")
            Log.e("status", flagStatus)
            if (flagStatus.contains("true")) {
                progress_bar.visibility = View.GONE
                // Each entry of the "result" array is turned back into JSON text and read by Gson
                // into a BankDetailsModel.
                val jsonArray = o.getJSONArray("result")
                val len = jsonArray.length()
                for (i in 0 until len) {
                    val obj = jsonArray.getJSONObject(i)
                    val bankDetailsModel1 =
                        Gson().fromJson(obj.toString(), BankDetailsModel::class.java)
                    bankDetailsModelArrayList.add(bankDetailsModel1)

                }

            } else {
                progress_bar.visibility = View.GONE
            }

        }

    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It clears the amount, closes the
     * dialog and calls onBackPressed to leave the screen.
     */
    private fun showSuccessRechargeDialog() {

        val builder = AlertDialog.Builder(this@RequestFundsActivity)
        //set message for alert dialog
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Successfully")

        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            etAmmount.setText("")
            dialogInterface.cancel()
            onBackPressed()
        }

        //finally show alert box
        builder.create().show()
    }

    /**
     * OK only clears the amount. The bank choice, UTR and spinners keep their values, so the
     * request can be sent again.
     */
    private fun showFailedRechargeDialog() {

        val builder = AlertDialog.Builder(this@RequestFundsActivity)
        //set message for alert dialog
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Failed")

        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            etAmmount.setText("")
            dialogInterface.cancel()
        }

        //finally show alert box
        builder.create().show()
    }

    /**
     * The first argument is the caller's value (onCreate passes cus_mobile), and the second is
     * always userModel.cus_id.
     */
    private fun getBalanceApi(cus_id: String) {
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RequestFundsActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(this@RequestFundsActivity, "BALANCE_API", this@RequestFundsActivity)
                .getBalance(cus_id, userModel.cus_id)
        } else {
            progress_bar.visibility = View.GONE
            val error = getString(R.string.error_internet)
            toast(error)
        }
    }

    /**
     * A null pick only dismisses the sheet and keeps the previous bank selection.
     */
    override fun onClickAtOKButton(mobileRechargeModal: BankDetailsModel?) {
        if (mobileRechargeModal != null) {
            etBankName.setText(mobileRechargeModal.bank_name)
            bank_id = mobileRechargeModal.bank_id
            bank_name = mobileRechargeModal.bank_name
            acc_holder_name = mobileRechargeModal.bank_account
            bank_acc = mobileRechargeModal.account_id
        }

        bottomSheetDialogUsers?.dismiss()
    }

    /**
     * Builds a new view, adapter and dialog each time the sheet opens, so any earlier search text
     * is gone. The search box calls filter after each edit.
     */
    private fun ShowBottomSheetBankList() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)
        view.findViewById<EditText>(R.id.etSearchMobName)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    filter(s.toString())
                }

            })
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvBankList)
        recyclerView.layoutManager = LinearLayoutManager(this)

        bankDetailsAdapter = BankDetailsAdapter(
            recyclerView.context, bankDetailsModelArrayList, this
        )
        view.findViewById<RecyclerView>(R.id.rvBankList).adapter = bankDetailsAdapter

        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(view)


        (view.parent as View).let {
            BottomSheetBehavior.from(it)
                .setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        bottomSheetDialogUsers!!.show()
    }

    /**
     * Matches bank_name by case-insensitive substring: the query "nk" keeps any name containing
     * "NK" or "nk". Each call starts again from the full list, so deleting characters widens the
     * results, and an empty query shows every bank again.
     */
    fun filter(text: String) {
        // creating a new array list to filter our data.
        val filteredlist = java.util.ArrayList<BankDetailsModel>()

        // running a for loop to compare elements.
        for (item in bankDetailsModelArrayList) {
            // checking if the entered string matched with any item of our recycler view.
            if (item.bank_name.contains(text, ignoreCase = true)) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item)
            }
        }
        bankDetailsAdapter.updateList(filteredlist)
    }

    /**
     * Needs userModel to be loaded first, since the request sends userModel.cus_id.
     */
    private fun getBank() {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@RequestFundsActivity).isNetworkAvailable()) {
            AppApiCalls(this@RequestFundsActivity, GETBANK, this@RequestFundsActivity)
                .getBank(userModel.cus_id)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this@RequestFundsActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

}
