/*
 * Shows a list of BankListAvenueModel entries in a RecyclerView, one row per bank, displaying only
 * the bank name. A tap on a row passes that row's model to the ListAdapterListener given at
 * construction. updateList swaps in a whole new list and redraws every row.
 */
package com.obrirel.tiktik.dmt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R

class BankListBillAvenueAdapter(
    context: Context?,
    private var recievedMoneyHistoryModelList: List<BankListAvenueModel>,
    private val mListener: ListAdapterListener
) :
    RecyclerView.Adapter<BankListBillAvenueAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var mContext: Context? = null

    interface ListAdapterListener {
        fun onClickAtOKButton(bankListAvenueModel: BankListAvenueModel?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_banks, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bankListAvenueModel: BankListAvenueModel = recievedMoneyHistoryModelList.get(position)

        holder.tvBankName.text = bankListAvenueModel.bankName
        // The listener is set again on each bind, so a recycled row reports the model it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener(View.OnClickListener {
            mListener.onClickAtOKButton(bankListAvenueModel)
        })
    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
    }

    /**
     * Replaces the list reference rather than its contents, and notifyDataSetChanged then rebinds
     * every visible row because no finer change is computed.
     */
    fun updateList(list : List<BankListAvenueModel>){
        recievedMoneyHistoryModelList = list;
        notifyDataSetChanged()
    }
}
