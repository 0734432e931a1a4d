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
import com.obrirel.tiktik.adapters_recyclerview.OfferDetailsAdapter
import com.obrirel.tiktik.adapters_recyclerview.OperatorListAdapter
import com.obrirel.tiktik.adapters_recyclerview.RecentRechargeAdapter
import com.obrirel.tiktik.model.OfferSModel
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
 * DTH recharge: operator, subscriber ID, amount (typed or picked from the operator's plans), then
 * confirm → PIN (CONFIRMPIN_API) → CHECKSAMERECHARGE_API → RECHARGE_API, each step on the previous one's answer.
 */
class DthRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener, OfferDetailsAdapter.ListAdapterListener, RecentRechargeAdapter.ListAdapterListener {
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val BROWSE_PLANS_DTH = "BROWSE_PLANS_DTH"
    lateinit var userModel: UserModel
    var operator_code = ""
    var mobileRechargeModalArrayList = ArrayList<OperatorsModel>()
    var recentRechargeModalArrayList = ArrayList<RecentRechargeModal>()
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth_recharge)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        call(OPERATORS_API)?.getOperators("dth", userModel.cus_id)
        call("GETLASTFIVERECHARGESAPI")?.getLastFiveRecharges(userModel.cus_id, "dth")

        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            showSheet(R.layout.layout_list_bottomsheet, R.id.rvspinner, OperatorListAdapter(this, mobileRechargeModalArrayList, this))
        }
        findViewById<TextView>(R.id.tvBrowsePlans).setOnClickListener {
            if (checked(false)) call(BROWSE_PLANS_DTH)?.dthPlans(operator_code, text(R.id.etDthNumber), userModel.cus_id)
        }
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            if (checked(true)) {
                AlertDialog.Builder(this).setTitle("Attention!")
                    .setMessage("Do you want to Proceed Recharge for " + text(R.id.etDthNumber) + "?")
                    .setPositiveButton("OK") { dialog, _ -> confirmPin(); dialog.cancel() }
                    .setNegativeButton("CANCEL") { dialog, _ -> dialog.cancel() }.create().show()
            }
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    /** The first empty field gets focus and an error; the amount only counts for the recharge itself. */
    private fun checked(withAmount: Boolean): Boolean {
        val field = when {
            text(R.id.etDthNumber).isEmpty() -> R.id.etDthNumber
            withAmount && text(R.id.etAmount).isEmpty() -> R.id.etAmount
            findViewById<TextView>(R.id.tvOperatorNameRec).text.isEmpty() -> R.id.tvOperatorNameRec
            else -> return true
        }
        findViewById<TextView>(field).requestFocus()
        findViewById<TextView>(field).error = when (field) {
            R.id.etDthNumber -> "Invalid Subscriber ID"
            R.id.etAmount -> "Invalid Amount"
            else -> "Invalid Operator"
        }
        return false
    }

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

    /** The operator picker or the plans list in a bottom sheet. */
    private fun showSheet(layout: Int, list: Int, adapter: RecyclerView.Adapter<*>) {
        val view = layoutInflater.inflate(layout, null)
        view.findViewById<RecyclerView>(list).layoutManager = LinearLayoutManager(this)
        view.findViewById<RecyclerView>(list).adapter = adapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        view.findViewById<ImageView>(R.id.ivCloseTab)?.setOnClickListener { bottomSheetDialog!!.dismiss() }
        bottomSheetDialog!!.setContentView(view)
        bottomSheetDialog!!.show()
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
            "GETLASTFIVERECHARGESAPI" -> if (success) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    recentRechargeModalArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), RecentRechargeModal::class.java))
                }
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_Recent_Recharges_Dth)
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = RecentRechargeAdapter(this, recentRechargeModalArrayList, this)
            }
            BROWSE_PLANS_DTH -> if (success) {
                val records = jsonObject.getJSONObject("result").getJSONArray("records")
                val plans = ArrayList<OfferSModel>()
                for (i in 0 until records.length()) {
                    plans.add(Gson().fromJson(records.getJSONObject(i).toString(), OfferSModel::class.java))
                }
                showSheet(R.layout.layout_dialog_offers, R.id.rvOffers, OfferDetailsAdapter(this, plans, this))
            } else toast(message)
            CONFIRMPIN_API -> if (success) {
                call(CHECKSAMERECHARGE_API)?.checkIfSameRecharge(userModel.cus_id, text(R.id.etDthNumber), text(R.id.etAmount), operator_code, userModel.cus_id)
            } else toast(message)
            CHECKSAMERECHARGE_API -> if (success) {
                call(RECHARGE_API)?.rechargeApi(userModel.cus_id, text(R.id.etDthNumber), text(R.id.etAmount), operator_code, userModel.cus_type, "",
                    AppPrefs.getStringPref("deviceId", this).toString(), AppPrefs.getStringPref("deviceName", this).toString())
            } else showResultDialog("Attention!", message, false)
            RECHARGE_API -> if (success) {
                showResultDialog("Request Status", jsonObject.getJSONObject("result").getString("mess"), true)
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

    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            findViewById<EditText>(R.id.etAmount).setText(offerSModel.rs)
            bottomSheetDialog!!.dismiss()
        }
    }

    override fun onClick(recentRechargeModal: RecentRechargeModal?) {
        if (recentRechargeModal != null) {
            operator_code = recentRechargeModal.operator.toString()
            findViewById<EditText>(R.id.etDthNumber).setText(recentRechargeModal.mobileno)
            findViewById<EditText>(R.id.etAmount).setText(recentRechargeModal.amount)
            findViewById<TextView>(R.id.tvOperatorNameRec).text = recentRechargeModal.operatorname
        }
    }
}
