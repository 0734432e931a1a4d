/*
 * Shows a user's dispute tickets as rows in a RecyclerView. The list comes in through the
 * constructor and is swapped wholesale by filterList, and getItemCount and onBindViewHolder both
 * read whichever list is current. onCreateViewHolder reads the stored user JSON into userModel,
 * and onBindViewHolder reads it back to choose whether a row shows the retailer name. RecyclerView
 * always creates a holder before binding it, which is the order these two methods depend on.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.DisputeHistoryModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs

class DisputeHistoryAdapter(
    context: Context,
    rechargeHistoryModalList: ArrayList<DisputeHistoryModel>
) : RecyclerView.Adapter<DisputeHistoryAdapter.ViewHolder>() {
    /**
     * Holds the list by reference, so changes the caller makes to the passed-in list show up at
     * the next redraw.
     */
    private var rechargeHistoryModalList: MutableList<DisputeHistoryModel>
    private val mInflater: LayoutInflater
    private lateinit var mContext: Context
    lateinit var userModel: UserModel
    var user_type: String = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("CUS_TYPE", mContext).toString()
        val inflater = LayoutInflater.from(parent.context)
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", mContext)
        // Parsed again each time a holder is created. Binding reads this lateinit field, so it
        // would throw if a row were bound before any holder had been created.
        userModel = gson.fromJson(json, UserModel::class.java)
        val view: View = inflater.inflate(R.layout.layout_list_disputehistory, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal: DisputeHistoryModel = rechargeHistoryModalList.get(position)

        holder.tvTicketId.setText(rechargeHistoryModal.t_id)
        holder.tvDate.setText(rechargeHistoryModal.ticket_date)
        holder.tvIssueRaised.setText(rechargeHistoryModal.issue)
        holder.tvAdminMsg.setText(rechargeHistoryModal.message)
        holder.tvMobile.setText("Mobile : " + rechargeHistoryModal.mobileno)
        holder.tvRecId.setText(rechargeHistoryModal.rec_id)
        holder.tvDisputeStatus.setText(rechargeHistoryModal.dispute_status)
        holder.tvStatus.setText("Status: " + rechargeHistoryModal.status)

        // Distributors and masters also see which retailer raised the dispute
        if (userModel.cus_type.equals("distributor") || userModel.cus_type.equals("master")) {
            holder.tvName.setVisibility(View.VISIBLE)
            holder.tvName.setText("Retailer Name: " + rechargeHistoryModal.cus_name)
        }
    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    /**
     * Replaces the reference without copying it. notifyDataSetChanged then rebinds every visible
     * row, because no finer change is reported.
     */
    fun filterList(filterdNames: ArrayList<DisputeHistoryModel>) {
        rechargeHistoryModalList = filterdNames;

        notifyDataSetChanged();

    }


    /**
     * Looks up each TextView once, when the holder is created, so binding a recycled row needs no
     * findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTicketId:TextView
        var tvRecId:TextView
        var tvDate:TextView
        var tvIssueRaised:TextView
        var tvAdminMsg:TextView
        var tvMobile:TextView
        var tvDisputeStatus:TextView
        var tvStatus:TextView
        var tvName:TextView

        init {

            tvTicketId = itemView.findViewById(R.id.tvTicketId)
            tvRecId = itemView.findViewById(R.id.tvRecId)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvIssueRaised = itemView.findViewById(R.id.tvIssueRaised)
            tvAdminMsg = itemView.findViewById(R.id.tvAdminMsg)
            tvMobile = itemView.findViewById(R.id.tvMobile)
            tvDisputeStatus = itemView.findViewById(R.id.tvDisputeStatus)
            tvStatus = itemView.findViewById(R.id.tvStatus)
            tvName = itemView.findViewById(R.id.tvName)
        }

    }

    companion object {  const val imgUrl=" http://operator-images.example/assets/operator_img/" }
    init {
        this.mInflater = LayoutInflater.from(context)
        // The constructor parameter has the same name as the field, so `this.` is needed to assign
        // the field and not the parameter.
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
