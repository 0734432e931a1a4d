/*
 * Runs an LPG booking payment screen. On start it loads the "LPG Booking" operator list and lets
 * the user pick an operator from a bottom sheet. It can fetch bill details into a dialog and
 * submits a payment. Every server call goes through AppApiCalls with this activity as listener,
 * tagged by one of the flag constants, and every reply returns to onAPICallCompleteListner, which
 * branches on that tag. Payment is a chain in which each step starts from the previous reply:
 * confirmation alert, PIN dialog, PIN check, same-recharge check, bill payment, then the reports
 * screen.
 */
package com.obrirel.tiktik.recharge_services

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.obrirel.tiktik.adapters_recyclerview.OperatorListAdapter
import com.obrirel.tiktik.model.OperatorsModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import kotlinx.android.synthetic.main.activity_gas_payment.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*

import org.json.JSONObject

/**
 * Serves as both the API reply listener and the operator list listener, so replies and operator
 * picks all land back in this activity.
 */
class GasPaymentActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {

    lateinit var userModel: UserModel
    lateinit var operatorAdapter: OperatorListAdapter
    /**
     * Holds the PIN dialog built in confirmPin; the CONFIRMPIN_API reply dismisses it, so
     * confirmPin must have run before that reply arrives.
     */
    lateinit var dialog: Dialog
    /**
     * Tags handed to AppApiCalls and passed back as flag; onAPICallCompleteListner compares them
     * with ==, so each tag must be distinct for a reply to reach the right branch.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val GET_FASTAG_INFO = "GET_FASTAG_INFO"
    private val LOAN_REPAYMENT = "LOAN_REPAYMENT"
    /**
     * Filled by the OPERATORS_API reply and shown by ShowBottomSheet; replies only append to it
     * and never clear it, so each successful load adds its operators again.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    var deviceId: String = ""
    var deviceNameDet: String? = ""
    var bottomSheetDialog: BottomSheetDialog? = null
    var biil_unit :String = ""
    var ref_id :String = ""
    /**
     * Assigned only in onClickAtOKButton; reading it before an operator is picked throws
     * UninitializedPropertyAccessException, which the empty operator-text checks in the click
     * handlers guard against.
     */
    private lateinit var operator_code: String
    private var opName: String? = null
    private var qr_opcode: String? = null
    var billFetch : Boolean= false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 23 the status bar is drawn black; on API 21 and 22 only the light-status-bar
        // flag and bar-background flag are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_gas_payment)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
        // userModel must be read before operatorApi below, because every request reads
        // userModel.cus_id.
        val userModelStr = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(userModelStr, UserModel::class.java)

        operatorApi("LPG Booking")

        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)

        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)

        // Fields are checked in a fixed order and only the first failing one gets focus and an
        // error. The confirmation alert opens only when all five checks pass.
        btnRecharge.setOnClickListener {
            if (etConsumerNumber.text.isNullOrEmpty()) {
                etConsumerNumber.requestFocus()
                etConsumerNumber.error = "Invalid Number"
            } else if (etAmount.text.toString().isEmpty()) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if (et_person_name.text.toString().isEmpty()) {
                et_person_name.requestFocus()
                et_person_name.error = "Invalid Name"
            } else if (tvOperatorNameRec.text.toString().isEmpty()) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else if (!AppCommonMethods.checkForMobile(etMobileNumber)) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Invalid Mobile Number"
            } else {
                showConfirmPaymentDialog()
            }
        }

        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }
        // Bill details need consumer number, operator and mobile, but not amount or name. The
        // fetched due amount can then fill the amount field.
        btnViewDetails.setOnClickListener {
            if (etConsumerNumber.text.isNullOrEmpty()) {
                etConsumerNumber.requestFocus()
                etConsumerNumber.error = "Invalid Mobile"
            }else if (tvOperatorNameRec.text.toString().isEmpty()) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            }else if (etMobileNumber.text.toString().isEmpty()) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Invalid Mobile Number"
            }else{
                // Device id and name come from stored preferences here, not from the deviceId and
                // deviceNameDet fields set above.
                getBillDetails(etMobileNumber.text.toString(),operator_code,
                    etConsumerNumber.text.toString(),et_person_name.text.toString(),AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
           }
        }
    }

    private fun getBillDetails(
        mobileNo:String,
        operatorCode:String,
        consumerNo:String,
        name:String,
        devId:String,
        devName:String,
        pin:String,
        pass:String,
        mobile:String,
        type:String
    ) {

        // The progress bar is hidden in onAPICallCompleteListner when a response arrives, or at once
        // when there is no network.
        progress_bar.visibility = View.VISIBLE
        // Every request method follows this pattern: show the progress bar, send only if the
        // network is up, otherwise hide it and toast at once.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, LOAN_REPAYMENT, this)
            api.loanRepaymentDetail(
                mobileNo,operatorCode,consumerNo,name,devId,devName, pin, pass,mobile,type,userModel.cus_id
            )
        } else {
            progress_bar.visibility = View.INVISIBLE

            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showConfirmPaymentDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Proceed Recharge for "+etConsumerNumber.text +"?" )
        builder.setCancelable(true)
        // confirmPin opens the PIN dialog; the alert is then cancelled so only the PIN dialog
        // stays on screen.
        builder.setPositiveButton("OK") { dialog, id ->

            confirmPin()
            dialog.cancel()
        }
        builder.setNegativeButton("CANCEL") { dialog, id ->
            dialog.cancel()
        }
        val alert11 = builder.create()
        alert11.show()
    }

    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the dialog closes only through Cancel or a confirmed PIN.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)

        dialog.findViewById<EditText>(R.id.etPin).requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        (dialog.window!!).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            when {
                // An empty PIN stays in the dialog with an error; any non-empty PIN is sent to the
                // server for checking.
                dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty() -> {
                    dialog.findViewById<EditText>(R.id.etPin)?.requestFocus()
                    dialog.findViewById<EditText>(R.id.etPin)!!.error = "Please Enter Pin"
                }
                else -> {

                    confirmPinApi(
                        userModel.cus_mobile,
                        dialog.findViewById<EditText>(R.id.etPin).text.toString()
                    )
                    // The dialog closes as soon as the request is sent; the field still refers to
                    // it, so the later dismiss in the reply has an initialized dialog to act on.
                    dialog.dismiss()
                }

            }
        }
        dialog.show()
    }

    /**
     * Sent only after a PIN passes; a "true" status from this check is what lets rechargeAPi run.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String
    ) {

        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            api.checkIfSameRecharge(
                cus_id,
                mobile,
                amount,
                operator_code,userModel.cus_id
            )
        } else {
            progress_bar.visibility = View.INVISIBLE

            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, CONFIRMPIN_API, this)
            api.verifyPin(mobile, pin,userModel.cus_id)
        } else {
            progress_bar.visibility = View.INVISIBLE

            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun operatorApi(operator_type: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, OPERATORS_API, this)
            api.getOperators(operator_type,userModel.cus_id)
        } else {
            progress_bar.visibility = View.INVISIBLE

            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * At most one branch below runs, because the flag constants are distinct strings. Each branch
     * hides the progress bar on both outcomes.
     */
    override fun onAPICallCompleteListner(
        item: Any?,
        flag: String?,
        result: String
    ) {
        // A body that is not JSON or lacks "status" (an error page) is told as AppApiCalls tells a
        // failed call.
        if (runCatching { JSONObject(result).getString("status") }.isFailure) {
            progress_bar.visibility = View.INVISIBLE
            toast(getString(R.string.error_internet))
            return
        }
        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API", result)
            // A body that is not JSON or lacks "status" was turned away above. A missing
            // "message" or "result" in the branches below still throws JSONException.
            val jObject = JSONObject(result)
            val str_status = jObject.getString("status")
            Log.e("status", str_status)
            // Any status text containing "true" counts as success, so "true" passes and "false"
            // does not.
            if (str_status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val messageDetail = jObject.getJSONArray("result")
                // Each array entry is both logged by "operatorname" and parsed whole into an
                // OperatorsModel. An entry without "operatorname" throws here before it is added.
                for (i in 0 until messageDetail.length()) {
                    val recordDetail = messageDetail.getJSONObject(i)
                    Log.e("operator_name ", recordDetail.getString("operatorname"))
                    val permit =
                        Gson().fromJson(recordDetail.toString(), OperatorsModel::class.java)
                    mobileRechargeModalArrayList?.add(permit)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jObject = JSONObject(result)
            val str_status = jObject.getString("status")
            Log.e("status", str_status)
            if (str_status.contains("true")) {
                jObject.getString("message")
                progress_bar.visibility = View.INVISIBLE

                // The consumer number goes as the number to pay, the distributor id as the first
                // optional value and the contact mobile as the second.
                rechargeAPi(
                    userModel.cus_id,
                    etConsumerNumber.text.toString(),
                    etAmount.text.toString(),
                    operator_code,
                    userModel.cus_type,
                    etDistributorId.text.toString(),
                    etMobileNumber.text.toString()
                )

            } else {
                progress_bar.visibility = View.INVISIBLE
                // On a refusal the server's message is shown and the entered fields are cleared,
                // so the user must pick an operator again before retrying.
                var msg = jObject.getString("message")
                showFailedRechargeDialog(msg)
            }
        }

        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jObject = JSONObject(result)
            val str_status = jObject.getString("status")
            // "message" is read before the status check, so it must be present on success as well
            // as failure.
            var msg = jObject.getString("message")

            Log.e("status", str_status)
            Log.e("message", msg)
            if (str_status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                checkIfSameRecharge(
                    userModel.cus_id,
                    etConsumerNumber.text.toString(),
                    etAmount.text.toString(),
                    operator_code
                )
                // The PIN dialog was already dismissed after sending; dismissing it again has no
                // visible effect.
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(msg)
                dialog.dismiss()
            }
        }

        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API", result)
            val jObject = JSONObject(result)
            val str_status = jObject.getString("status")
            Log.e("status", str_status)
            // Success reads the text from result.mess and failure from message, but both go to the
            // success dialog. That dialog always leads to the reports screen.
            if (str_status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultObject = jObject.getJSONObject("result")
                var msg = resultObject.getString("mess")
                showSuccessRechargeDialog(msg)
            } else {
                progress_bar.visibility = View.INVISIBLE
                var msg = jObject.getString("message")
                showSuccessRechargeDialog(msg)
            }
        }
        if (flag == LOAN_REPAYMENT) {
            Log.e(LOAN_REPAYMENT, result)
            val jObject = JSONObject(result)
            val str_status = jObject.getString("status")
            Log.e("status", str_status)
            if (str_status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultObject = jObject.getJSONObject("result")

                // The operator label comes from the picked text on screen, not from the reply.
                val opertaor=tvOperatorNameRec.text.toString()
                // The reply's "account" value is shown as the consumer number; all five result
                // fields must be present or getString throws.
                showElectirictyDialog(resultObject.getString("account"),opertaor,resultObject.getString("customername"),
                resultObject.getString("dueamount"),resultObject.getString("billdate"),resultObject.getString("duedate"))
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast("Unable to Fetch")
            }
        }
    }

    /**
     * Shows fetched bill details read-only; it only offers to copy the bill amount into the form.
     */
    private fun showElectirictyDialog(
        mobileNo: String,
        operator: String,
        customername: String,
        billamount: String,
        billdate: String,
        duedate: String
    ) {
        // A local dialog that shadows the PIN dialog field, so showing bill details never replaces
        // the dialog the PIN reply dismisses.
        val dialog = Dialog(this,R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_electricitybill)

        dialog.findViewById<TextView>(R.id.tvConsumerNumber).text="Consumer Number : "+mobileNo
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).text="Operator : "+operator
        dialog.findViewById<TextView>(R.id.tvConsumerName).text="Customer Name : "+customername
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).text="Bill Amount : "+billamount
        dialog.findViewById<TextView>(R.id.tvConsumerBillDate).text="Bill Date : "+billdate
        dialog.findViewById<TextView>(R.id.tvConsumerDueDate).text="Due Date : "+duedate

        // Pay only copies the due amount into etAmount; the payment itself still starts from
        // btnRecharge.
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            etAmount.setText(billamount)
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds a new sheet and adapter on each open, over the shared operator list; a pick returns
     * through onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.rvspinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter =
            OperatorListAdapter(view.rvspinner.context, mobileRechargeModalArrayList!!, this)
        view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter

        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog?.setContentView(view)
        // view.parent exists only after setContentView above, so this line must follow it.
        var bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)

        // Collapsed sheet height in pixels, so the visible share of the list differs with screen
        // density.
        bottomSheetBehavior.peekHeight = 600

        bottomSheetDialog?.show()
    }

    private fun rechargeAPi(
        cusId: String,
        mobileno: String,
        amount: String,
        operator: String,
        cusType: String,
        optional1: String,
        optional2: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, RECHARGE_API, this)
            api.billPay(
                cusId,
                mobileno,
                amount,
                operator,
                cusType,
                optional1,
                optional2, ""
            )
        } else {
            progress_bar.visibility = View.INVISIBLE

            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clearing the operator text blocks btnRecharge until an operator is picked again.
     * operator_code keeps its old value until then.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage(response+"")
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, id ->
            etConsumerNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
        }


        val alert11 = builder.create()
        alert11.show()
    }


    /**
     * Not cancelable, so OK is the only way out: it clears the form, opens the recharge reports
     * and finishes this screen.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("" + response)
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, id ->
            etConsumerNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()

            startActivity(
                Intent(
                    this,
                    AllRechargeReportsActivity::class.java
                )
            )
            finish()

        }
        val alert11 = builder.create()
        alert11.show()
    }


    /**
     * Null picks are ignored and leave the sheet open. A pick sets the label and trimmed codes
     * together, so operator_code always matches the shown operator name.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {

        if (mobileRechargeModal != null) {
            tvOperatorNameRec.setText(mobileRechargeModal.operatorname)
            operator_code = mobileRechargeModal.opcodenew.trim()
            opName = mobileRechargeModal.operatorname.trim()
            qr_opcode = mobileRechargeModal.qr_opcode.trim()
            // bottomSheetDialog is set by ShowBottomSheet, the only place this listener's adapter
            // is created, so it is non-null here.
            bottomSheetDialog!!.dismiss()
        }

    }

    /**
     * Avoids repeating the maker. With manufacturer "Acme" and model "Acme X1" it returns "Acme
     * X1"; with model "X1" it returns "Acme X1". The prefix test is case-sensitive.
     */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer.toString() + " " + model
    }
}
