/*
 * Shows saved recipients in a RecyclerView. Each row lets the user start a transfer or delete the
 * recipient. Sending passes the row's model to DmtTransferFundsActivity. Deleting stores the
 * model, then calls AppApiCalls with this adapter as listener. A successful callback removes that
 * stored model from the list. onCreateViewHolder must run before any click or callback, since it
 * sets mContext and userModel.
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
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONObject

class RecipientsAdapter(
    context: Context?,
    private var rechargeHistoryModalList: ArrayList<RecipientModel>
) :
    RecyclerView.Adapter<RecipientsAdapter.ViewHolder>(), AppApiCalls.OnAPICallCompleteListener {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Set in onCreateViewHolder; the click handlers and the API callback use it for Toasts and
     * starting the activity.
     */
    private lateinit var mContext: Context
    private lateinit var newholder: ViewHolder
    /**
     * Only one pending delete is tracked, so a second tap before the first reply replaces it.
     */
    private lateinit var deletedModel: RecipientModel
    /**
     * Overwritten on every bind, so it holds the last bound position, not necessarily the tapped
     * row.
     */
    private var newposition: Int = 0
    /**
     * Parsed from the stored JSON preference; its cus_id goes with every delete request.
     */
    lateinit var userModel: UserModel
    /**
     * Sent as the request flag and matched again in onAPICallCompleteListner to pick out delete
     * replies.
     */
    var DELETE_RECIPIENT = "DELETE_RECIPIENT"
    var user_type:String=""

    companion object {
        const val imgUrl = " http://operator-assets.example/assets/operator_img/"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type=AppPrefs.getStringPref("user_type",mContext).toString()

        // Re-read from preferences each time a view holder is created, so a changed login is
        // picked up on new rows.
        userModel =
            Gson().fromJson(
                AppPrefs.getStringPref("userModel", mContext),
                UserModel::class.java
            )

        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_list_recipients,
                parent,
                false
            )
        return ViewHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        newholder = holder
        newposition = position
        // Both click lambdas capture this model, so each button acts on the recipient bound at
        // that moment.
        val model: RecipientModel = rechargeHistoryModalList[position]
        holder.tvReciName.text = model.account_name
        holder.tvReciBankName.text = model.bank_name
        holder.tvReciBankIfsc.text = model.ifsc_code
        holder.tvReciAccNo.text = model.account_no

        holder.btnSendMoney.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("recipientModel", model)
            val intent = Intent(mContext, DmtTransferFundsActivity::class.java)
            intent.putExtras(bundle)
            mContext.startActivity(intent)
        }

        holder.btnDeleteRecipient.setOnClickListener {
            // remember the row being deleted so removeItem drops the right one
            deletedModel = model
            // The recipient's dmt_bank_id serves as the id of the record to delete.
            deleteFromWishList(model.dmt_bank_id,DELETE_RECIPIENT,mContext)
        }

    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }


    /**
     * Keeps the passed list itself, not a copy, and redraws every row.
     */
    fun filterList(filterdNames: ArrayList<RecipientModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, var context: Context) :
        RecyclerView.ViewHolder(itemView) {
        var tvReciName: TextView = itemView.findViewById(R.id.tvReciName)
        var tvReciBankName: TextView = itemView.findViewById(R.id.tvReciBankName)
        var tvReciBankIfsc: TextView = itemView.findViewById(R.id.tvReciIfsc)
        var tvReciAccNo: TextView = itemView.findViewById(R.id.tvReciAccNo)
        var btnDeleteRecipient: Button = itemView.findViewById(R.id.btnDeleteRecipient)
        var btnSendMoney: Button = itemView.findViewById(R.id.btnSendMoneyRecipient)

    }


    fun deleteFromWishList(bene_id: String,DELET_RECIPIENT:String,context: Context) {
        val commonMethods = AppCommonMethods(context)
        // When offline no request is made, but deletedModel stays set from the tap.
        if (commonMethods.isNetworkAvailable) {
            AppApiCalls(context, DELET_RECIPIENT, this).deleteRecipient(bene_id,userModel.cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // String?.equals returns false for a null flag, so unrelated or flagless replies are
        // ignored.
        if (flag.equals(DELETE_RECIPIENT)){
            Log.e(DELETE_RECIPIENT, result)
            // Throws JSONException when result is not an object with a status field; the try below
            // covers only the removal.
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)
            // Substring match: any status text containing true counts as success.
            if (status.contains("true")) {
                try {

                    Toast.makeText(mContext, "Deleted", Toast.LENGTH_SHORT).show()
                    removeItem(newposition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(mContext, "Oops! Something went Wrong", Toast.LENGTH_SHORT).show()

            }
        }
    }

    private fun removeItem(position: Int) {
        // Finds the recipient whose delete was tapped, so neither earlier removals nor rows bound
        // since can shift it.
        var pos = rechargeHistoryModalList.indexOf(deletedModel)
        // indexOf gives -1 if the model is no longer in the list, for example after filterList.
        // removeAt(-1) then throws, and the caller's catch absorbs it.
        rechargeHistoryModalList.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinds rows from pos to the end so their positions refresh. With 5 rows and pos 1, this
        // covers (1, 4).
        notifyItemRangeChanged(pos, rechargeHistoryModalList.size)
    }

    fun updateList(list: List<RecipientModel>) {
        // Throws ClassCastException unless the list really is an ArrayList; it is kept as the
        // backing list, not copied.
        rechargeHistoryModalList = list as ArrayList<RecipientModel>
        notifyDataSetChanged()
    }


}
