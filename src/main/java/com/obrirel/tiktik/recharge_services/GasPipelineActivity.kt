/*
 * Runs a gas bill payment screen: it loads gas operators and the user's last five gas recharges,
 * fetches bill details for a consumer number, and pays after a PIN check and a duplicate check.
 * Every network request goes through AppApiCalls with a string flag, and every reply comes back to
 * onAPICallCompleteListner, which uses the flag to pick the handler. A payment is a fixed chain:
 * Recharge button, confirm dialog, PIN dialog, CONFIRMPIN_API, CHECKSAMERECHARGE_API,
 * RECHARGE_API, then a result dialog. The chosen operator_code, the PIN dialog and the form fields
 * are shared state read by later steps of this chain.
 */
package com.obrirel.tiktik.recharge_services

import android.app.Dialog
import android.content.DialogInterface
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.OperatorListAdapter
import com.obrirel.tiktik.adapters_recyclerview.RecentRechargeAdapter
import com.obrirel.tiktik.model.OperatorsModel
import com.obrirel.tiktik.model.RecentRechargeModal
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_gas_pipeline.*

import org.json.JSONObject

/**
 * Acts as the listener for API replies, for operator picks in the bottom sheet and for taps on
 * recent recharge rows, so all three kinds of callback land in this one activity.
 */
class GasPipelineActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener,
    RecentRechargeAdapter.ListAdapterListener {
    /**
     * Request flags. Each one is passed to AppApiCalls and compared again in
     * onAPICallCompleteListner, so a flag must match in both places for its reply to be handled.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val GET_FASTAG_INFO = "GET_FASTAG_INFO"
    lateinit var dialog: Dialog
    /**
     * Filled by the OPERATORS_API reply and handed as the same list object to OperatorListAdapter
     * in the bottom sheet, so the sheet shows whatever operators have been added by the time it
     * opens.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set only when an operator is picked from the sheet or a recent recharge is tapped. The bill
     * fetch and the whole payment chain read it, so it must be set before either one runs.
     */
    private lateinit var operator_code: String
    private lateinit var qr_opcode: String
    private lateinit var opName: String
    /**
     * Only logged here. getBillDetails reads the device id and name from AppPrefs, not from these
     * fields.
     */
    var deviceId: String = ""
    var deviceNameDet: String? = ""
    var biil_unit: String = ""
    var ref_id: String = ""
    lateinit var recentRechargeAdapter: RecentRechargeAdapter
    /**
     * Rows for the recent recharge list, appended by the GETLASTFIVERECHARGESAPI reply.
     */
    var recentRechargeModalArrayList: java.util.ArrayList<RecentRechargeModal> = java.util.ArrayList()
    lateinit var recentRechargeModal: RecentRechargeModal
    lateinit var userModel: UserModel
    var billFetch: Boolean = false
    /**
     * The saved userModel must be read before the two startup requests, because both pass
     * userModel.cus_id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar styling depends on the API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the status bar is painted black. Between Lollipop and that level,
            // only the light status bar flag and the bar background flag are set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_gas_pipeline)
        // The back icon inside the custom toolbar behaves like the system back button.
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // The logged-in user is stored in preferences as JSON under "userModel" and gives the id,
        // PIN, password, mobile and type used by later requests.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java
        )
        // Both requests start in parallel. Their replies can arrive in any order, and each one is
        // told apart by its flag. The operator type is sent as "Gas" and the recharge type as
        // "gas".
        operatorApi("Gas")
        getLastFiveRechargesApi(userModel.cus_id, "gas")
        // ANDROID_ID is a Settings.Secure key but is read here through Settings.System.getString.
        var mAndroidId = Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
        deviceId = mAndroidId
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)

        // Checks run in this order and stop at the first empty field, which takes focus and shows
        // an error. Only when all four are filled does the confirm dialog open.
        btnRecharge.setOnClickListener {
            if (etInsuranceNumber.text.isNullOrEmpty()) {
                etInsuranceNumber.requestFocus()
                etInsuranceNumber.error = "Invalid Mobile"
            } else if (etAmount.text.toString().isEmpty()) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if (tvOperatorNameRec.text.toString().isEmpty()) {
                // A non-empty operator name means operator_code was set, because the name is only
                // filled in the same places that set the code.
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else if (etMobileNumber.text.toString().isEmpty()) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Invalid Mobile Number"
            } else {
                // This starts the payment chain. The form values are read again later, when the
                // duplicate check and the recharge request are sent.
                showConfirmPaymentDialog()

            }
        }
        // Opens the operator picker. A pick returns through onClickAtOKButton.
        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }
        // Same checks as the Recharge button except the amount. The amount is not needed to fetch
        // a bill, and the bill dialog can fill it in.
        btnViewDetails.setOnClickListener {
            if (etInsuranceNumber.text.isNullOrEmpty()) {
                etInsuranceNumber.requestFocus()
                etInsuranceNumber.error = "Invalid Mobile"
            } else if (tvOperatorNameRec.text.toString().isEmpty()) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else if (etMobileNumber.text.toString().isEmpty()) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Invalid Mobile Number"
            } else {
                // operator_code is passed in the qr_opcode parameter of getBillDetails.
                getBillDetails(
                    etInsuranceNumber.text.toString(),operator_code,etMobileNumber.text.toString(),AppPrefs.getStringPref("deviceId",this).toString(),
                    AppPrefs.getStringPref("deviceName",this).toString(),userModel.cus_pin,
                    userModel.cus_pass,userModel.cus_mobile,userModel.cus_type
                    )
            }
        }
    }

    /**
     * Sends the bill lookup under the GET_FASTAG_INFO flag. Its reply opens the bill dialog via
     * showElectirictyDialog.
     */
    private fun getBillDetails(
        consumerNumber: String,
        qr_opcode: String,
        c_number: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        // The spinner is shown before the network check. The reply handlers hide it again.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(
                this,
                GET_FASTAG_INFO,
                this
            ).getFastagInfo(
                consumerNumber,
                qr_opcode,c_number,deviceId,deviceName,pin,pass, cus_mobile, cus_type,userModel.cus_id
            )

        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the payment under RECHARGE_API. It is called only from the CHECKSAMERECHARGE_API
     * handler after a true status, so the PIN and the duplicate check have already passed.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        optional1: String,
        mobile_number: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // Arguments are passed in the order billPay takes them, with an empty string as the
            // last one.
            AppApiCalls(
                this,
                RECHARGE_API,
                this
            ).billPay(
                cus_id,
                mobile,
                amount,
                operator,
                cus_type,
                optional1,
                mobile_number,
                ""
            )

        }
        else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The first step of payment. OK moves on to the PIN dialog, and CANCEL or a back press ends
     * the chain with no request sent.
     */
    private fun showConfirmPaymentDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Attention!")
        dialogBuilder.setMessage("Do you want to Proceed Recharge for ${etInsuranceNumber.text}?")
            .setCancelable(true)
            .setPositiveButton(
                "OK",
                DialogInterface.OnClickListener { dialog, id ->
                    confirmPin()
                    // The PIN dialog is built and shown before this alert closes, so the user goes
                    // straight from one dialog to the next.
                    dialog.cancel()
                })
            .setNegativeButton(
                "CANCEL",
                DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        val alert = dialogBuilder.create()
        alert.show()
    }

    /**
     * Stores the dialog in the dialog field because the CONFIRMPIN_API handler dismisses it later.
     * This method therefore has to run before any PIN reply arrives.
     */
    fun confirmPin() {
        dialog =
            Dialog(this, com.obrirel.tiktik.R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Non-cancelable, so only the Cancel text or a submitted PIN closes it. A back press or an
        // outside tap does not.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        val window = dialog.window
        // Asks for the keyboard to be shown so the focused PIN field can be typed into at once.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // An empty PIN stays in the dialog with an error. Otherwise the PIN is sent with the
        // user's mobile number and the dialog closes without waiting for the reply.
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                confirmPinApi(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).text.toString()
                )
                dialog.dismiss()
            }

        }


        dialog.show()
    }
    /**
     * The duplicate check, sent under CHECKSAMERECHARGE_API after the PIN is accepted. A true
     * status goes on to rechargeAPi, and anything else shows the server message in the failed
     * dialog.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(
                this,
                CHECKSAMERECHARGE_API,
                this
            ).checkIfSameRecharge(
                cus_id,
                mobile,
                amount,
                operator_code,
                userModel.cus_id
            )

        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    //GetLastFiveRecharges API
    private fun getLastFiveRechargesApi(cus_id: String, type: String) {
        // Its reply is matched by the literal "GETLASTFIVERECHARGESAPI", which is not one of the
        // flag fields.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(
                this,
                "GETLASTFIVERECHARGESAPI",
                this
            ).getLastFiveRecharges(
                cus_id, type
            )

        } else {
            toast(getString(R.string.error_internet));
        }
    }

    /**
     * Sends the PIN with userModel.cus_id. The reply continues the chain in the CONFIRMPIN_API
     * handler.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(
                this,
                CONFIRMPIN_API,
                this
            ).verifyPin(
                mobile, pin, userModel.cus_id
            )

        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for operators of the given type. The reply appends them to
     * mobileRechargeModalArrayList.
     */
    private fun operatorApi(operator_type: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(
                this,
                OPERATORS_API,
                this
            ).getOperators(
                operator_type, userModel.cus_id
            )

        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Tapping a recent recharge fills the consumer number, amount and operator from that record
     * and sets operator_code. It then fetches the bill at once, using whatever is currently in
     * etMobileNumber, since the record does not fill that field.
     */
    override fun onClick(recentRechargeModal: RecentRechargeModal?) {
        if (recentRechargeModal != null) {
            operator_code =
                recentRechargeModal.operator.toString()
            etInsuranceNumber.setText(
                recentRechargeModal.mobileno.toString()
            )
            etAmount.setText(
                recentRechargeModal.amount.toString()
            )
            tvOperatorNameRec.setText(
                recentRechargeModal.operatorname.toString()
            )
            getBillDetails(
                etInsuranceNumber.text.toString(),
                operator_code,
                etMobileNumber.text.toString(),
                AppPrefs.getStringPref("deviceId", this).toString(),
                AppPrefs.getStringPref("deviceName", this).toString(),
                userModel.cus_pin,
                userModel.cus_pass,
                userModel.cus_mobile,
                userModel.cus_type
            )
        }
    }

    /**
     * Holds one if block per flag. Each reply matches at most one block. In every block status is
     * checked with contains("true"), so any status text holding "true" counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The recent list is fully rebuilt here: a new layout manager and a new adapter are set
        // over the shared list each time this reply arrives.
        if (flag.equals("GETLASTFIVERECHARGESAPI")) {
            progress_bar.visibility = View.GONE
            Log.e("GETLASTFIVERECHARGESAPI", result)
            val jsonobject = JSONObject(result);
            val status = jsonobject.getString("status");
            val message = jsonobject.getString("message");
            Log.e("status", status)
            Log.e("message", message)
            // Each JSON item is parsed with Gson into RecentRechargeModal and added to the list.
            if (status.contains("true")) {
                val resultarray = jsonobject.getJSONArray("result");
                for (i in 0 until resultarray.length()) {
                    val arrayobj = resultarray.getJSONObject(i);
                    recentRechargeModal = Gson().fromJson(
                        arrayobj.toString(),
                        RecentRechargeModal::class.java
                    )
                    // Every row gets the same fixed drawable, whatever its operator.
                    recentRechargeModal.operator_image_static = R.drawable.img_fastag;
                    recentRechargeModalArrayList.add(recentRechargeModal)

                }

                with(recycler_Recent_Recharges_Dth) {
                    setLayoutManager(LinearLayoutManager(this@GasPipelineActivity))
                    recentRechargeAdapter = RecentRechargeAdapter(
                        this@GasPipelineActivity,
                        recentRechargeModalArrayList,
                        this@GasPipelineActivity
                    )
                    with(recycler_Recent_Recharges_Dth) {
                        adapter = recentRechargeAdapter
                    }

                }
            } else {
                progress_bar.visibility = View.GONE
                // An expired-token message triggers the logout dialog. Any other failure message
                // is shown as a toast after trimming.
                if (message.equals(getString(R.string.error_expired_token))) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else
                    toast(message.trim());
            }
        }
        // On success each item in "result" is appended to the operator list, and the operator name
        // is logged first.
        if (flag.equals(OPERATORS_API)) {

            Log.e("OPERATORS_API", result)
            var jsonobject = JSONObject(result);
            var status = jsonobject.getString("status");
            Log.e("status", status)

            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var resultarray = jsonobject.getJSONArray("result");
                for (i in 0 until resultarray.length()) {
                    var arrayobj = resultarray.getJSONObject(i);
                    Log.e("operator_name ", arrayobj.getString("operatorname"))
                    var mobileRechargeModal: OperatorsModel = Gson().fromJson(
                        arrayobj.toString(),
                        OperatorsModel::class.java
                    )
                    mobileRechargeModalArrayList.add(mobileRechargeModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
        // Called after the PIN check passes. The form fields are read again at this point, so
        // edits made while the requests were running go into the recharge.
        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result)

            var jsonobject = JSONObject(result);
            var status = jsonobject.getString("status");
            Log.e("status", status)
            if (status.contains("true")) {
                var message_api = jsonobject.getString("message");
                progress_bar.visibility = View.INVISIBLE
                // Here etOptional becomes optional1 and etMobileNumber becomes mobile_number for
                // billPay.
                rechargeAPi(
                    userModel.cus_id,
                    etInsuranceNumber.text.toString(), etAmount.text.toString(),
                    operator_code,
                    userModel.cus_type,
                    etOptional.text.toString(),
                    etMobileNumber.text.toString()
                )


            } else {
                // The failed dialog clears the consumer number, amount and operator when the user
                // presses OK.
                progress_bar.visibility = View.INVISIBLE
                var message_api = jsonobject.getString("message");
                showFailedRechargeDialog(message_api)

            }
        }
        // Both branches dismiss the PIN dialog stored by confirmPin. Only a true status goes on to
        // the duplicate check, and a rejected PIN shows the server message as a toast.
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result)

            var jsonobject = JSONObject(result);
            var status = jsonobject.getString("status");
            var message_api = jsonobject.getString("message");
            Log.e("status", status)
            Log.e("message", message_api)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                checkIfSameRecharge(
                    userModel.cus_id,
                    etInsuranceNumber.text.toString(), etAmount.text.toString(),
                    operator_code
                )
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(message_api)
                dialog.dismiss()
            }
        }
        // A true reply carries "result", which holds "mess" and can hold its own "result" with a
        // status. For example, status_result "SUCCESS" shows the success dialog, "FAILED" shows
        // the failed dialog, and any other value such as "PENDING" also shows the success dialog.
        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result)


            var jsonobject = JSONObject(result);
            var status = jsonobject.getString("status");
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var resultObj = jsonobject.getJSONObject("result");
                var message_api = resultObj.getString("mess");
                // With no inner result object, the message is only toasted and the form stays as
                // it is.
                if (resultObj.has("result")) {
                    var result_obj = resultObj.getJSONObject("result")
                    var status_result = result_obj.getString("status");
                    if (status_result == "SUCCESS") {
                        showSuccessRechargeDialog(message_api)
                    } else if (status_result == "FAILED") {
                        showFailedRechargeDialog(message_api)
                    } else {
                        showSuccessRechargeDialog(message_api)
                    }

                } else {
                    toast(message_api)
                }
            } else {
                // When the outer status is not true, the top-level "message" is shown in the
                // success dialog, which then opens the reports screen.
                progress_bar.visibility = View.INVISIBLE
                var message_api = jsonobject.getString("message");
                showSuccessRechargeDialog(message_api)
            }
        }
        // On success the bill fields are read from the "result" object and shown in the bill
        // dialog with the current operator name. Any failure gives the same "Unable to Fetch"
        // toast.
        if (flag.equals(GET_FASTAG_INFO)) {
            Log.e(GET_FASTAG_INFO, result)
            var jsonobject = JSONObject(result);
            var status = jsonobject.getString("status");
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // This local shadows the result parameter from here to the end of the block.
                var result = jsonobject.getJSONObject("result");
                val operatorName = tvOperatorNameRec.text.toString()
                // getString throws if any of these six keys is missing from the result object.
                showElectirictyDialog(
                    result.getString("account"),
                    operatorName,
                    result.getString("customername"),
                    result.getString("dueamount"),
                    result.getString("billdate"),
                    result.getString("duedate")
                )
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast("Unable to Fetch")
            }

        }
    }

    /**
     * Shows the fetched bill in a non-cancelable dialog. Pay copies the bill amount into etAmount
     * but does not start payment, so the user still has to press Recharge.
     */
    private fun showElectirictyDialog(tel: String, operator: String, customer_name: String, bill_amnt: String, bill_date: String, due_date: String) {

        // A local dialog, separate from the dialog field that holds the PIN dialog.
        var dialog: Dialog = Dialog(
            this, R.style.SheetDialog
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_electricitybill)
        dialog.findViewById<TextView>(R.id.tvConsumerNumber)
            .setText("Consumer Number : " + tel)
        dialog.findViewById<TextView>(R.id.tvConsumerOperator)
            .setText("Operator : " + operator)
        dialog.findViewById<TextView>(R.id.tvConsumerName)
            .setText("Customer Name : " + customer_name)
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt)
            .setText("Bill Amount : " + bill_amnt)
        dialog.findViewById<TextView>(R.id.tvConsumerBillDate)
            .setText("Bill Date : " + bill_date)
        dialog.findViewById<TextView>(R.id.tvConsumerDueDate)
            .setText("Due Date : " + due_date)
        // Only the amount is filled in. The consumer number and operator are already in the form
        // from before the fetch.
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            etAmount.setText(bill_amnt)
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Builds a new sheet and a new adapter on each open. The adapter shares
     * mobileRechargeModalArrayList and reports picks to onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        var view: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        with(view.findViewById<RecyclerView>(R.id.rvspinner)) {
            setLayoutManager(LinearLayoutManager(this@GasPipelineActivity))
            // The adapter gets this activity as listener.
            operatorAdapter =
                OperatorListAdapter(context, mobileRechargeModalArrayList, this@GasPipelineActivity)
            with(view.findViewById<RecyclerView>(R.id.rvspinner)) {
                adapter = operatorAdapter
            }
        }
        // Stored in a field because onClickAtOKButton dismisses it after a pick.
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // After setContentView the content sits inside the sheet container. That parent carries
        // the bottom sheet behaviour, so it, not the inflated view, is passed to
        // BottomSheetBehavior.from.
        val bottomSheetInternal =
            view.parent as View
        val behaviour = BottomSheetBehavior.from(bottomSheetInternal)
        // peekHeight is in pixels, so the collapsed height is 600 px and its look changes with
        // screen density.
        behaviour.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Cancelable alert with the server message. OK clears the consumer number, amount and
     * operator, while etMobileNumber and etOptional keep their text.
     */
    private fun showFailedRechargeDialog(response: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Attention!")
        dialogBuilder.setMessage("" + response)
            .setCancelable(true)
            .setPositiveButton(
                "OK"
            ) { dialog, id ->
                etInsuranceNumber.setText("")
                // Clearing the operator name also makes the next Recharge or View Details press
                // stop until an operator is picked again.
                etAmount.setText("")
                tvOperatorNameRec.setText("")
                dialog.cancel()

            }

        val alert = dialogBuilder.create()
        alert.show()
    }

    /**
     * Non-cancelable, so only OK closes it. OK clears the form, opens the recharge reports screen
     * and finishes this activity.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Request Status")
        dialogBuilder.setMessage("" + response)
            .setCancelable(false)
            .setPositiveButton(
                "OK"
            ) { dialog, id ->
                etInsuranceNumber.setText("")
                etAmount.setText("")
                tvOperatorNameRec.setText("")
                dialog.cancel()
                // this here is the activity, because the lambda does not rebind this.
                startActivity(
                    Intent(this, AllRechargeReportsActivity::class.java)
                )
                finish()

            }

        val alert = dialogBuilder.create()
        alert.show()
    }

    /**
     * Copies the pick into the operator name view and the operator_code, opName and qr_opcode
     * fields. Each code is trimmed before it is stored.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.setText(mobileRechargeModal.operatorname)
            // opcodenew is the value later sent as the operator in the bill fetch, the duplicate
            // check and the recharge.
            operator_code = mobileRechargeModal.opcodenew.trim()
            opName = mobileRechargeModal.operatorname.trim()
            qr_opcode = mobileRechargeModal.qr_opcode.trim()
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Combines the device maker and model into one name.
     */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive and avoids repeating the maker. For example, maker "Acme"
        // and model "Z1" give "Acme Z1", while model "Acme Z1" is returned as it is.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

}
