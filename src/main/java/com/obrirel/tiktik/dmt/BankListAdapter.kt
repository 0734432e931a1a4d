/*
 * Shows bank names in a RecyclerView, inflating rows from the parent's context, and reports the
 * tapped row's bank to the listener. updateList can replace the whole list.
 */
package com.obrirel.tiktik.dmt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R

/** The beneficiary bank picker's rows; a tap hands the bank to the listener. */
class BankListAdapter(
    context: Context?,
    private var bankListModelList: List<BankListModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<BankListAdapter.ViewHolder>() {

    interface ListAdapterListener {
        fun onClickAtOKButton(bankListModel: BankListModel?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_banks, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bankListModel = bankListModelList[position]
        holder.tvBankName.text = bankListModel.bank_name
        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(bankListModel) }
    }

    override fun getItemCount(): Int = bankListModelList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
    }

    /**
     * Swaps the list reference rather than copying the list, and notifyDataSetChanged rebinds
     * every visible row; later edits to the passed list show up only on the next bind.
     */
    fun updateList(list: List<BankListModel>) {
        bankListModelList = list
        notifyDataSetChanged()
    }
}
