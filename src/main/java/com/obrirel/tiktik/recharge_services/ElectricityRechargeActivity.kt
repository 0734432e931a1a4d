/*
 * Runs an electricity bill-payment screen: in onCreate it loads the saved user, requests the
 * electricity operator list and the last five recharges, and wires the Recharge and View Details
 * buttons. Every request goes through AppApiCalls with a flag string, and each reply returns to
 * onAPICallCompleteListner, which picks its branch by comparing that flag. A recharge passes
 * through a fixed chain of steps: confirm dialog, PIN dialog, PIN check, same-recharge check, then
 * the bill payment call, then a success or failure dialog that opens the reports screen and
 * finishes this one. The operator picker and the recent-recharge list both set the shared
 * operator_code and qr_opcode fields that later requests read.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.obrirel.tiktik.adapters_recyclerview.RecentRechargeAdapter
import com.obrirel.tiktik.model.OperatorsModel
import com.obrirel.tiktik.model.RecentRechargeModal
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/**
 * Acts as the callback target for three interfaces: API replies, operator picks from the bottom
 * sheet, and taps on a recent recharge, so all three flows meet in the fields below.
 */
@Suppress("DEPRECATION")
class ElectricityRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener , RecentRechargeAdapter.ListAdapterListener{
    /**
     * Created fresh on each ShowBottomSheet call; onClickAtOKButton dismisses it with !!, which
     * relies on the sheet having been opened first.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Operator code sent with the same-recharge check and the bill payment; set only by
     * onClickAtOKButton or by a recent-recharge tap, and reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var operator_code: String
    /**
     * Operator code used only for the bill-details lookup; it is lateinit and set by the same two
     * handlers as operator_code.
     */
    private lateinit var qr_opcode: String
    /**
     * Filled by the OPERATORS_API reply and shared by reference with every OperatorListAdapter
     * that ShowBottomSheet builds, so the sheet shows whatever has arrived so far.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    /**
     * Flag strings passed to AppApiCalls and matched again in onAPICallCompleteListner; a request
     * and its reply branch must use the same value or the reply is ignored.
     */
    private val OPERATORS_API="OPERATORS_API"
    private val CHECKSAMERECHARGE_API="CHECKSAMERECHARGE_API"
    private val RECHARGE_API="RECHARGE_API"
    private val GET_BILL_DETAILS="GET_BILL_DETAILS"
    private var opName: String?=null
    /**
     * Recent recharges parsed from the GETLASTFIVERECHARGESAPI reply; entries are only ever
     * appended.
     */
    var recentRechargeModalArrayList: ArrayList<RecentRechargeModal> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var userModel: UserModel
    lateinit var recentRechargeModal: RecentRechargeModal
    lateinit var recentRechargeAdapter: RecentRechargeAdapter
    /**
     * Read in onCreate and logged; getBillDetails reads the "deviceId" preference rather than this
     * field.
     */
    var deviceId: String=""
    var deviceNameDet: String?=""
    private val CONFIRMPIN_API="CONFIRMPIN_API"
    /**
     * PIN dialog built by confirmPin; the CONFIRMPIN_API branch dismisses it, so confirmPin must
     * have run before that reply arrives.
     */
    lateinit var dialog: Dialog
    /**
     * Holds the last "desc" text from a bill-details record that has no customer name.
     */
    lateinit var message:String
    /**
     * The three requests started here run in parallel; each one shows the shared progress bar, and
     * each reply branch hides it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar takes the primary colour; on API 21 and 22 only the
        // light-status-bar flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_electricity_recharge)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // Rebuilds the logged-in user from JSON stored in preferences; the later !! reads of
        // cus_id, cus_pin, cus_pass, cus_mobile and cus_type assume those fields were saved.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this@ElectricityRechargeActivity), UserModel::class.java)

        // Fills mobileRechargeModalArrayList asynchronously; opening the picker before the reply
        // arrives shows an empty list.
        operatorApi("electricity")

        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            ShowBottomSheet()
        }

        // Passes the Secure.ANDROID_ID key to Settings.System.getString and logs the result.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)
        // Runs only once per screen creation, so the recent list reflects the state at launch.
        getLastFiveRechargesApi(userModel.cus_id!!, "electricity")

        findViewById<Button>(R.id.btnRecharge).setOnClickListener (View.OnClickListener {

            // Checks are made in order (number, then amount, then operator), and only the first
            // empty field gets focus and an error, so the user fixes one field at a time.
            if (findViewById<EditText>(R.id.etElectricityNumber).text.toString().isEmpty())
            {
                findViewById<EditText>(R.id.etElectricityNumber).requestFocus()
                findViewById<EditText>(R.id.etElectricityNumber).error = "Invalid Electricity"
                return@OnClickListener
            }
            else if (findViewById<EditText>(R.id.etAmount).text.toString().isEmpty())
            {
                findViewById<EditText>(R.id.etAmount).requestFocus()
                findViewById<EditText>(R.id.etAmount).error = "Invalid Amount"
                return@OnClickListener
            }
            else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty())
            {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Invalid Operator"
                return@OnClickListener
            }
            else{
                // Opens the first step of the chain: confirm, then PIN, then verifyPin, then
                // checkIfSameRecharge, then rechargeAPi.
                showConfirmPaymentDialog()

            }


        })
        // Fetches bill details for the entered consumer number without needing an amount; the
        // reply may fill the amount field through the bill dialog's Pay button.
        findViewById<Button>(R.id.btnViewDetails).setOnClickListener (View.OnClickListener {
            if (findViewById<EditText>(R.id.etElectricityNumber).text.toString().isEmpty())
            {
                findViewById<EditText>(R.id.etElectricityNumber).requestFocus()
                findViewById<EditText>(R.id.etElectricityNumber).error = "Invalid Electricity"
                return@OnClickListener
            }
            else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty())
            {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Please Select Operator"
                return@OnClickListener
            }
            else{
                val electricityNumber = findViewById<EditText>(R.id.etElectricityNumber).text.toString()
                // Device id and name come from saved preferences, while PIN, password, mobile and
                // type come from userModel, and any null among the latter throws at the !!.
                getBillDetails(electricityNumber,qr_opcode,AppPrefs.getStringPref("deviceId", this@ElectricityRechargeActivity).toString(),AppPrefs.getStringPref("deviceName", this@ElectricityRechargeActivity).toString(),userModel.cus_pin!!,userModel.cus_pass!!,userModel.cus_mobile!!,userModel.cus_type!!)

            }


        })


    }

    /**
     * Uses the literal flag "GETLASTFIVERECHARGESAPI" instead of a field constant; the reply
     * branch compares against the same literal.
     */
    private fun getLastFiveRechargesApi(cus_id: String,recharge_operator_type:String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val appApiCalls = AppApiCalls(
                this,
                "GETLASTFIVERECHARGESAPI", this
            )
            appApiCalls.getLastFiveRecharges(cus_id, recharge_operator_type)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Eight-argument overload used after the same-recharge check; it sends the request through
     * AppApiCalls.billPay, including the two optional fields and the extra mobile number.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        optional_info: String,
        mobile_number: String,
        optional_info1: String,
    ) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.VISIBLE
        // When offline, the progress bar is hidden at once and nothing is sent, so the chain stops
        // here with no reply.
        if (AppCommonMethods(this).isNetworkAvailable)
        {
            val appApiCalls= AppApiCalls(this,RECHARGE_API,this)
            appApiCalls.billPay(cus_id, mobile, amount, operator, cus_type, optional_info,mobile_number, optional_info1)

        }
        else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Requests the operators for the given type along with the customer id; the reply is handled
     * in the OPERATORS_API branch.
     */
    private fun operatorApi(operator_type: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable)
        {
            val appApiCalls= AppApiCalls(this,OPERATORS_API,this)
            appApiCalls.getOperators(operator_type,userModel.cus_id!!)

        }
        else{
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Sends the mobile number and entered PIN with the customer id; only a reply whose status
     * contains "true" continues to the same-recharge check.
     */
    private fun verifyPin(mobile: String,pin: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val appApiCalls = AppApiCalls(this, CONFIRMPIN_API, this)
            appApiCalls.verifyPin(mobile, pin, userModel.cus_id!!)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this,"Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends cus_id both as the first argument and again as userModel.cus_id; a "true" status in
     * the reply starts the payment.
     */
    private fun checkIfSameRecharge(cus_id: String, electricityNumber: String, amount: String,operator_code: String) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val appApiCalls = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            appApiCalls.checkIfSameRecharge(cus_id, electricityNumber, amount, operator_code,userModel.cus_id!!)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this,"Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Seven-argument overload that calls rechargeApi, passing an empty string between cus_type and
     * the device id, followed by the device name.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        deviceId: String,
        deviceNameDet: String,
    ) {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val appApiCalls = AppApiCalls(this, RECHARGE_API, this)
            appApiCalls.rechargeApi(
                cus_id,
                mobile,
                amount,
                operator,
                cus_type,
                "",
                deviceId,
                deviceNameDet,
            )

        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this,"Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The reply goes to the GET_BILL_DETAILS branch, which opens one bill dialog per record that
     * has a customer name.
     */
    private fun getBillDetails(consumerNumber: String,qr_opcode:String,deviceId: String, deviceName: String, pin:String,pass:String,cus_mobile:String,cus_type:String){
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val appApiCalls = AppApiCalls(this, GET_BILL_DETAILS, this)
            appApiCalls.getBillDetails(consumerNumber , qr_opcode,deviceId,deviceName, pin, pass, cus_mobile, cus_type,userModel.cus_id!!)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this,"Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Branches are separate if blocks rather than else-if, but each flag matches at most one of
     * them; the reply is not wrapped in try/catch, so text that is not JSON, or a missing key read
     * through getString or getJSONObject, throws JSONException.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GETLASTFIVERECHARGESAPI")) {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e("GETLASTFIVERECHARGESAPI", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)

            // Matches by substring, so a status of "true" passes, while "false" or an empty string
            // falls to the error branch.
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                val size = jsonArray.length()
                // Each entry gets the static electricity image before being added, whatever the
                // server sends for its operator.
                for (i in 0 until size) {
                    val job11 = jsonArray.getJSONObject(i)
                    recentRechargeModal = Gson().fromJson(job11.toString(), RecentRechargeModal::class.java)
                    recentRechargeModal.operator_image_static = R.drawable.img_electricity
                    recentRechargeModalArrayList.add(recentRechargeModal)
                }

                // A new adapter is attached on each successful reply, built over the shared list.
                findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth).layoutManager =
                    LinearLayoutManager(this)
                recentRechargeAdapter = RecentRechargeAdapter(
                    this,
                    recentRechargeModalArrayList,
                    this
                )
                findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth).adapter = recentRechargeAdapter
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                // An expired-token message, compared against the string resource, triggers the
                // logout dialog; any other message is shown trimmed as a toast.
                if (message.equals(getString(R.string.error_expired_token))) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else
                    toast(this, message.trim())
            }


        }
        // Only this reply fills the operator list, and it appends without clearing, so a second
        // call would add duplicates.
        if (flag == OPERATORS_API) {

            Log.e("OPERATORS_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.INVISIBLE
                    val jsonArray = jsonObject.getJSONArray("result")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val job = jsonArray.getJSONObject(i)
                        // getString throws if an entry has no "operatorname", which aborts the
                        // loop partway, leaving earlier entries in the list.
                        Log.e("operator_name ", "" + job.getString("operatorname"))
                        val mobileRechargeModal =
                            Gson().fromJson(job.toString(), OperatorsModel::class.java)
                        mobileRechargeModalArrayList.add(mobileRechargeModal)
                    }

            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }

        }
        // The form fields are read again at reply time, so edits made while the check was running
        // are what gets paid.
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.INVISIBLE
                val cus_id = userModel.cus_id!!
                val electricityNumber = findViewById<EditText>(R.id.etElectricityNumber).text.toString()
                val amount = findViewById<EditText>(R.id.etAmount).text.toString()
                // The optional and mobile fields are read even when the ll_Optional block is
                // hidden, in which case they carry whatever text they last held.
                rechargeAPi(cus_id, electricityNumber , amount , operator_code , userModel.cus_type!!,findViewById<EditText>(R.id.etOptional).text.toString(),findViewById<EditText>(R.id.etMobileNo).text.toString(),findViewById<EditText>(R.id.etOptional1).text.toString())


            }
            else{
                // A status without "true" is shown as a "Same Recharge" snackbar on rl_main, and
                // the chain stops.
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Same Recharge")
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        // The outer status only says the request was handled; the outcome is read from the nested
        // result.status when it exists.
        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.INVISIBLE
                val job=jsonObject.getJSONObject("result")
                val mess = job.getString("mess")
                // With no nested result, only the "mess" text is toasted, and the form is left as
                // it was.
                if (job.has("result")) {
                    val resultJsonObject = job.getJSONObject("result")
                    val status1 = resultJsonObject.getString("status")
                    // "SUCCESS" and any status other than "FAILED" both show the submitted dialog;
                    // for example, a status of "PENDING" is shown as submitted.
                    if (status1 == "SUCCESS") {
                        showSuccessRechargeDialog()
                    } else if (status1 == "FAILED") {
                        showFailedRechargeDialog()
                    } else {
                        // any other status (e.g. pending) is treated as submitted
                        showSuccessRechargeDialog()
                    }
                }
                else{
                    toast(this,mess)
                }
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                showFailedRechargeDialog()

            }
        }
        // The progress bar is hidden on both paths; a non-true status still reads result.records
        // and toasts each record's "desc".
        if (flag == GET_BILL_DETAILS) {
            Log.e("GET_BILL_DETAILS", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility=View.INVISIBLE
                val result = jsonObject.getJSONObject("result")
                val tel = result.getString("tel")
                val operator = result.getString("operator")
                val recordsArray = result.getJSONArray("records")

                // Several records with CustomerName open several stacked dialogs, one for each
                // record.
                for (i in 0 until recordsArray.length()) {
                    val record = recordsArray.getJSONObject(i)
                    if(record.has("CustomerName")){
                        val customerName = record.getString("CustomerName")
                        val billAmount = record.getString("Billamount")
                        val billDate = record.getString("Billdate")
                        val dueDate = record.getString("Duedate")
                        showElectirictyDialog(tel,operator,customerName,billAmount,billDate,dueDate)
                    }
                    else{
                        // Stores the text in the message field as well as showing it.
                        message = record.getString("desc")
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()


                    }

                }

            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                val result = jsonObject.getJSONObject("result")
                val recordsArray = result.getJSONArray("records")

                for (i in 0 until recordsArray.length()) {
                    val record = recordsArray.getJSONObject(i)
                    val desc = record.getString("desc")
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show()

                }
            }

        }
        // The PIN dialog is already dismissed by confirmPin, so the dismiss calls here have no
        // further effect beyond requiring that dialog was initialised.
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val msgstatus = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", msgstatus)
            if (jsonObject.getString("status").contains("true"))
            {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE

                val cus_id = userModel.cus_id!!
                val electricityNumber = findViewById<EditText>(R.id.etElectricityNumber).text.toString()
                val amount = findViewById<EditText>(R.id.etAmount).text.toString()
                // Passes the number and amount from the form, with operator_code, which must
                // already be set by an operator pick or a recent-recharge tap.
                checkIfSameRecharge(cus_id, electricityNumber , amount , operator_code)
                dialog.dismiss()


            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(this,msgstatus)
                dialog.dismiss()

            }
        }


    }

    /**
     * Clears the form on OK and then replaces this screen with the recharge reports screen; a
     * dialog closed by back or by tapping outside leaves the form as it is.
     */
    private fun showFailedRechargeDialog() {
        val alertDialog = AlertDialog.Builder(this)
        // Setting Dialog Title
        alertDialog.setTitle("Attention!")
        // Setting Dialog Message
        alertDialog.setMessage("Recharge Failed")

        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<EditText>(R.id.etElectricityNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()
                // finish() follows startActivity, so back from the reports screen does not return
                // to this form.
                startActivity(
                    Intent(
                        this,
                        AllRechargeReportsActivity::class.java
                    )
                )
                finish()

            })


        // Showing Alert Dialog
        val dialog = alertDialog.create()
        dialog.show()


    }
    /**
     * Shows the entered number for confirmation; OK opens the PIN dialog, and Cancel or dismissing
     * the dialog stops the chain with no request sent.
     */
    private fun showConfirmPaymentDialog() {
        val alertDialog = AlertDialog.Builder(this)
        // Setting Dialog Title
        alertDialog.setTitle("Attention!")
        // Setting Dialog Message
        alertDialog.setMessage("Do you want to Proceed Recharge for "+findViewById<EditText>(R.id.etElectricityNumber).text+"?")

        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                        confirmPin()
                        dialog.cancel()


            })

        alertDialog.setNegativeButton("CANCEL",
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })

        // Showing Alert Dialog
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * setCancelable(false) leaves OK as the only way out, which always clears the form, opens the
     * reports screen and finishes this activity.
     */
    private fun showSuccessRechargeDialog() {
        val alertDialog = AlertDialog.Builder(this)
        // Setting Dialog Title
        alertDialog.setTitle("Recharge Submitted!")
        // Setting Dialog Message
        alertDialog.setMessage("Recharge Request Submitted")

        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<EditText>(R.id.etElectricityNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                startActivity(Intent(this, AllRechargeReportsActivity::class.java))
                finish()
                dialog.cancel()

            })


        // Showing Alert Dialog
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Builds a new sheet and a new adapter each time it is called; the adapter reports picks back
     * to onClickAtOKButton through this activity.
     */
    private fun ShowBottomSheet() {
        val bottomSheetView = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).layoutManager =
            LinearLayoutManager(this)
        operatorAdapter = OperatorListAdapter(
            bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).context,
            mobileRechargeModalArrayList,
        this
        )
        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter


        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(bottomSheetView)
        // The sheet's parent view exists only after setContentView, which is why the behaviour is
        // looked up here; the peek height is 600 pixels.
        BottomSheetBehavior.from(bottomSheetView.parent as View).peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * A null pick is ignored and leaves the sheet open; otherwise all three codes are trimmed
     * before use.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal !=null){
            findViewById<TextView>(R.id.tvOperatorNameRec).text = mobileRechargeModal.operatorname.trim()
            operator_code = mobileRechargeModal.opcodenew.trim()
            // Only the exact code "265" shows the optional-fields block; every other code hides
            // it.
            if(operator_code=="265")
            {
                findViewById<RelativeLayout>(R.id.ll_Optional).visibility=View.VISIBLE
            }
            else{
                findViewById<RelativeLayout>(R.id.ll_Optional).visibility=View.GONE
            }
            opName = mobileRechargeModal.operatorname.trim()
            qr_opcode = mobileRechargeModal.qr_opcode.trim()


            // Throws if the sheet was never shown, because bottomSheetDialog is still null.
            bottomSheetDialog!!.dismiss()
        }

    }

    /**
     * Shows one fetched bill, and the dialog cannot be closed by back or by tapping outside, only
     * by Pay or the close icon.
     */
    private fun showElectirictyDialog(tel: String, operator: String, customerName: String, billAmount: String, billDate: String, dueDate: String) {
        val dialog = Dialog(this@ElectricityRechargeActivity, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_electricitybill)
        dialog.findViewById<TextView>(R.id.tvConsumerNumber).text ="Consumer Number : "+ tel
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).text ="Electricity Board : "+ operator
        dialog.findViewById<TextView>(R.id.tvConsumerName).text ="Customer Name : "+ customerName
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).text ="Bill Amount : "+ billAmount
        dialog.findViewById<TextView>(R.id.tvConsumerBillDate).text ="Bill Date : "+ billDate
        dialog.findViewById<TextView>(R.id.tvConsumerDueDate).text ="Due Date : "+ dueDate
        // Pay only copies the bill amount into the amount field; the user still has to press
        // Recharge to start the payment chain.
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            findViewById<EditText>(R.id.etAmount).setText(billAmount)
            dialog.dismiss()

        }

        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Fills the form from a past recharge and fetches its bill at once; the amount field is left
     * as it was, so the bill dialog's Pay button is how it gets filled.
     */
    override fun onClick(recentRechargeModal: RecentRechargeModal?) {
        if (recentRechargeModal !=null){
            operator_code = recentRechargeModal.operator.toString()
            findViewById<EditText>(R.id.etElectricityNumber).setText(recentRechargeModal.mobileno.toString())
            findViewById<TextView>(R.id.tvOperatorNameRec).text = recentRechargeModal.operatorname.toString()
            qr_opcode = recentRechargeModal.qr_opcode.toString()
            val electricityNumber = findViewById<EditText>(R.id.etElectricityNumber).text.toString()
            // Unlike the View Details button, this path skips the empty-field checks, so an empty
            // mobileno is sent as it is.
            getBillDetails(electricityNumber,qr_opcode,AppPrefs.getStringPref("deviceId", this@ElectricityRechargeActivity).toString(),AppPrefs.getStringPref("deviceName", this@ElectricityRechargeActivity).toString(),userModel.cus_pin!!,userModel.cus_pass!!,userModel.cus_mobile!!,userModel.cus_type!!)

        }

    }
    /**
     * Returns the model alone when it already starts with the manufacturer, otherwise joins both
     * with a space.
     */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // For example, manufacturer "Maker" with model "Maker 10" gives "Maker 10", while model
        // "M10" gives "Maker M10"; the prefix check is case-sensitive.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }
    /**
     * Assigns the dialog field that the CONFIRMPIN_API branch later dismisses, and every lambda
     * below refers to that field.
     */
    fun confirmPin() {
        dialog = Dialog(this@ElectricityRechargeActivity, R.style.ThemeOverlay_MaterialComponents_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)

        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { dialog.dismiss() }
        val window: Window? = dialog.getWindow()
        // Forces the soft keyboard to open with the dialog so the already-focused PIN field can be
        // typed into at once.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // An empty PIN shows a field error and keeps the dialog open; otherwise the PIN is sent
        // and the dialog closes before the reply arrives.
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty())
            {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin")
                return@setOnClickListener


            }
            else{

                // The chain continues only in the CONFIRMPIN_API reply; if the device is offline
                // the dialog still closes and only a toast is shown.
                verifyPin(userModel.cus_mobile!!,dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()

            }
        }
        dialog.show()

    }

}
