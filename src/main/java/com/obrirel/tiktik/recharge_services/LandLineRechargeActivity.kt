package com.obrirel.tiktik.recharge_services

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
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
import org.json.JSONObject

/**
 * Landline bill: operator, landline number, amount, then confirm → PIN (CONFIRMPIN_API) →
 * CHECKSAMERECHARGE_API → RECHARGE_API (billPay), each step on the previous one's answer.
 */
class LandLineRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener {
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    lateinit var userModel: UserModel
    var operator_code = ""
    var mobileRechargeModalArrayList = ArrayList<OperatorsModel>()
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_land_line_recharge)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        call(OPERATORS_API)?.getOperators("landline", userModel.cus_id)

        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
            view.findViewById<RecyclerView>(R.id.rvspinner).layoutManager = LinearLayoutManager(this)
            view.findViewById<RecyclerView>(R.id.rvspinner).adapter = OperatorListAdapter(this, mobileRechargeModalArrayList, this)
            bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
            bottomSheetDialog!!.setContentView(view)
            bottomSheetDialog!!.show()
        }
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            val field = when {
                text(R.id.etLandlineNumber).isEmpty() -> R.id.etLandlineNumber
                text(R.id.etAmount).isEmpty() -> R.id.etAmount
                findViewById<TextView>(R.id.tvOperatorNameRec).text.isEmpty() -> R.id.tvOperatorNameRec
                else -> 0
            }
            if (field != 0) {
                findViewById<TextView>(field).requestFocus()
                findViewById<TextView>(field).error = when (field) {
                    R.id.etLandlineNumber -> "Invalid Number"
                    R.id.etAmount -> "Invalid Amount"
                    else -> "Invalid Operator"
                }
            } else {
                AlertDialog.Builder(this).setTitle("Attention!")
                    .setMessage("Do you want to Proceed Recharge for " + text(R.id.etLandlineNumber) + "?")
                    .setPositiveButton("OK") { dialog, _ -> confirmPin(); dialog.cancel() }
                    .setNegativeButton("CANCEL") { dialog, _ -> dialog.cancel() }.create().show()
            }
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    /** An AppApiCalls for one flag with the progress bar shown, or null (and a toast) without a network. */
    private fun call(flag: String): AppApiCalls? {
        if (!AppCommonMethods(this).isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
            return null
        }
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        return AppApiCalls(this, flag, this)
    }

    private fun confirmPin() {
        val dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            val pin = dialog.findViewById<EditText>(R.id.etPin)
            if (pin.text.toString().isEmpty()) {
                pin.requestFocus()
                pin.error = "Please Enter Pin"
            } else {
                call(CONFIRMPIN_API)?.verifyPin(userModel.cus_mobile, pin.text.toString(), userModel.cus_id)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showResultDialog(title: String, message: String, toReport: Boolean) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.cancel()
                if (toReport) {
                    startActivity(Intent(this, AllRechargeReportsActivity::class.java))
                    finish()
                }
            }.create().show()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
        val jsonObject = JSONObject(result)
        val success = jsonObject.getString("status").contains("true")
        val message = jsonObject.getString("message")
        if (!success && message == getString(R.string.error_expired_token)) {
            AppCommonMethods.logoutOnExpiredDialog(this)
            return
        }
        when (flag) {
            OPERATORS_API -> if (success) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    mobileRechargeModalArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), OperatorsModel::class.java))
                }
            }
            CONFIRMPIN_API -> if (success) {
                call(CHECKSAMERECHARGE_API)?.checkIfSameRecharge(userModel.cus_id, text(R.id.etLandlineNumber), text(R.id.etAmount), operator_code, userModel.cus_id)
            } else toast(message)
            CHECKSAMERECHARGE_API -> if (success) {
                call(RECHARGE_API)?.billPay(userModel.cus_id, text(R.id.etLandlineNumber), text(R.id.etAmount), operator_code, userModel.cus_type, "", "", "")
            } else showResultDialog("Attention!", message, false)
            RECHARGE_API -> if (success) {
                val bill = jsonObject.getJSONObject("result")
                val paid = bill.getJSONObject("result").getString("status") != "FAILED"
                showResultDialog(if (paid) "Request Status" else "Attention!", bill.getString("mess"), paid)
            } else showResultDialog("Attention!", message, false)
        }
    }

    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvOperatorNameRec).text = mobileRechargeModal.operatorname
            findViewById<TextView>(R.id.tvOperatorNameRec).error = null
            operator_code = mobileRechargeModal.opcodenew.trim()
            bottomSheetDialog!!.dismiss()
        }
    }
}
