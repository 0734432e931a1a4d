/*
 * Shows money-transfer recipients in a RecyclerView, one row per recipient with name, bank, bank
 * code and account number, plus send and delete buttons. Send opens
 * BillAvenueDmtFundTransferActivity and passes the row's model. Delete first checks connectivity,
 * then sends a request through AppApiCalls with this adapter as the listener. A response whose
 * status contains "true" shows the server message and makes the hosting DmtBenificiaryActivity
 * reload recipients for the number saved under "dmtMobile". filterList and updateList swap the
 * whole list and redraw every row.
 */
package com.obrirel.tiktik.dmt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.BillAvenueRecipientModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONObject

/**
 * The adapter is its own API listener, so delete responses return to onAPICallCompleteListner
 * tagged with the flag given at request time.
 */
class BillAvenueRecipientsAdapter(
    context: Context,
    private var rechargeHistoryModalList: ArrayList<BillAvenueRecipientModel>
) : RecyclerView.Adapter<BillAvenueRecipientsAdapter.ViewHolder>(), AppApiCalls.OnAPICallCompleteListener {
    private val mInflater: LayoutInflater
    private var mContext: Context? = null
    /**
     * Each bind overwrites these, so they hold the last row bound, not the row the user tapped.
     */
    private lateinit var newholder: ViewHolder
    private var newposition = 0
    lateinit var userModel: UserModel
    /**
     * Sent as the request flag and compared in the callback, so both sides must use this same
     * value.
     */
    var DELETE_RECIPIENT = "DELETE_RECIPIENT"
    var user_type = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Set only when a row is created; binding, clicks and the callback all depend on it, and
        // the callback casts it to DmtBenificiaryActivity.
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext!!).toString()
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_recipients, parent, false)
        return ViewHolder(view,parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        newholder = holder
        newposition = position
        val model = rechargeHistoryModalList[position]
        holder.tvReciName.text = model.recipientName
        holder.tvReciBankName.text = model.bankName
        holder.tvReciBankIfsc.text = model.bankCode
        holder.tvReciAccNo.text = model.bankAccountNumber

        // Parsed from the stored JSON on every bind; deleteFromWishList reads cus_id from it.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", mContext), UserModel::class.java)

        holder.btnSendMoney.setOnClickListener {

            val bundle = Bundle()
            // The whole row model goes to the transfer screen under the key "recipientModel".
            bundle.putSerializable("recipientModel", model)
            val intent = Intent(mContext, BillAvenueDmtFundTransferActivity::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)

        }

        holder.btnDeleteRecipient.setOnClickListener {
            val recipientId = model.recipientId
            val mobileNumber = model.mobileNumber
            // Both values are asserted non-null, so a recipient missing its id or mobile number
            // throws when delete is tapped.
            deleteFromWishList(recipientId!!, mobileNumber!!,DELETE_RECIPIENT,mContext!!)
        }

    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    class ViewHolder (itemView: View, var context: Context) : RecyclerView.ViewHolder(itemView)  {


        var tvReciName: TextView
        var tvReciBankName: TextView
        var tvReciBankIfsc: TextView
        var tvReciAccNo: TextView

        var btnDeleteRecipient: Button
        var btnSendMoney: Button

        init {

            tvReciName = itemView.findViewById(R.id.tvReciName)
            tvReciBankName = itemView.findViewById(R.id.tvReciBankName)
            tvReciBankIfsc = itemView.findViewById(R.id.tvReciIfsc)
            tvReciAccNo = itemView.findViewById(R.id.tvReciAccNo)

            btnDeleteRecipient = itemView.findViewById(R.id.btnDeleteRecipient)
            btnSendMoney = itemView.findViewById(R.id.btnSendMoneyRecipient)

        }

    }

    fun filterList(filterdNames: ArrayList<BillAvenueRecipientModel>) {
        // Stores the given list itself, not a copy, then redraws all rows.
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Responses with any other flag are ignored.
        if (flag.equals(DELETE_RECIPIENT)) {
            Log.e(DELETE_RECIPIENT, result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // A substring test, so any status text containing "true" counts as success; on success
            // the recipient list is fetched again instead of removing the row locally.
            if (status.contains("true")) {
                val result = obj.getJSONObject("result")
                // The message comes from respDesc inside the nested result object.
                Toast.makeText(mContext, "" + result.getString("respDesc"), Toast.LENGTH_SHORT)
                    .show()
                (mContext as DmtBenificiaryActivity?)!!.allRecipient(
                    AppPrefs.getStringPref(
                        "dmtMobile",
                        mContext
                    )
                        .toString()
                )

            } else {
                Toast.makeText(mContext, "Oops! Something went Wrong", Toast.LENGTH_SHORT).show()
            }


        }
    }

    fun deleteFromWishList(recipient_id: String, senderMobileNumber: String, s: String, context: Context) {
        // Without a network only a toast is shown and no request is sent.
        if (AppCommonMethods(context).isNetworkAvailable()) {
            AppApiCalls(context, s, this)
                .delRecipient(recipient_id,senderMobileNumber,userModel.cus_id)

        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun removeItem(position: Int) {
        val adapterPosition = newholder.adapterPosition
        rechargeHistoryModalList.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
        notifyItemRangeChanged(adapterPosition, rechargeHistoryModalList.size)

    }
    fun updateList(list: List<BillAvenueRecipientModel>) {
        // The cast requires the list to be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        rechargeHistoryModalList = list as ArrayList<BillAvenueRecipientModel>
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://recharge-portal.example/assets/operator_img/"
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
