/*
 * Renders each AEPSLedgerModel as a row with transaction id, type, date and rupee-prefixed
 * opening, credit, debit and closing amounts. It holds the list it was built with by reference, so
 * rows that the owning activity appends appear after notifyDataSetChanged, while filterList swaps
 * in a different list. The logged-in user is read from preferences when holders are created and
 * decides whether a customer name is shown.
 */
package com.obrirel.tiktik.activities_aeps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs

class AEPSLedgerAdapter constructor(
    context: Context?,
    rechargeHistoryModalList: ArrayList<AEPSLedgerModel>
) :
    RecyclerView.Adapter<AEPSLedgerAdapter.ViewHolder>() {

    lateinit var userModel: UserModel
    var user_type: String = ""

    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    /**
     * Same object the caller passed in until filterList replaces it.
     */
    private var rechargeHistoryModalList: List<AEPSLedgerModel>

    companion object {
        const val imgUrl = " http://portal.example/assets/operator_img/"
    }

    init {
        this.mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }


    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // userModel is parsed here rather than in init; RecyclerView creates a holder before
        // binding it, so it is set before onBindViewHolder reads it. It is parsed again for each
        // new holder.
        mContext = parent.context
        user_type = AppPrefs.getStringPref("CUS_TYPE", mContext).toString()
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", mContext), UserModel::class.java)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_ledger, parent, false)

        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistrory =
            rechargeHistoryModalList[position]
        holder.tvTxnId.text = rechargeHistrory.aeps_txn_id
        holder.tvTxnType.text = "Transaction type : ${rechargeHistrory.aeps_txn_type}"

        holder.tvDate.text = rechargeHistrory.aeps_txn_date
        holder.tvBalance.text = "₹ " + rechargeHistrory.aeps_txn_clbal
        holder.tvCreditAmnt.text = "₹ " + rechargeHistrory.aeps_txn_crdt
        holder.tvDebitAmnt.text = "₹ " + rechargeHistrory.aeps_txn_dbdt
        holder.tvOpeningBalance.text = "₹ " + rechargeHistrory.aeps_txn_opbal

        // The check uses the logged-in user's type, not the row, so every row gets the same
        // outcome: names show only for distributor or master users, and otherwise tvName keeps its
        // layout visibility.
        if (userModel.cus_type.equals("distributor") || userModel.cus_type.equals("master")){
            holder.tvName.visibility= View.VISIBLE
            holder.tvName.text="Name: ${rechargeHistrory.cus_name}"
        }


    }

    // total number of rows
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    /**
     * After this the adapter no longer reads the list it was built with, so later appends to that
     * list are not shown.
     */
    fun filterList(filterdNames: ArrayList<AEPSLedgerModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvTxnId: TextView
        var tvDate: TextView
        var tvCreditAmnt: TextView
        var tvBalance: TextView
        var tvDebitAmnt: TextView
        var tvOpeningBalance: TextView
        var tvTxnType: TextView
        var tvName: TextView

        init {
            tvTxnId = itemView.findViewById(R.id.tvTxnId)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvCreditAmnt = itemView.findViewById(R.id.tvCreditAmnt)
            tvBalance = itemView.findViewById(R.id.tvBalance)
            tvDebitAmnt = itemView.findViewById(R.id.tvDebitAmnt)
            // The opening balance view is looked up under the tvOpeningBal id.
            tvOpeningBalance = itemView.findViewById(R.id.tvOpeningBal)
            tvTxnType = itemView.findViewById(R.id.tvTxnType)
            tvName = itemView.findViewById(R.id.tvName)
        }

    }


}
