/*
 * Binds each AepsBankModel to a row showing its bank name and reports a tapped row's model to the
 * ListAdapterListener. updateList swaps in a new list and redraws every row.
 */
package com.obrirel.tiktik.activities_aeps.aepsfinger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R

/** The AEPS bank picker's rows: a tap hands the bank to the listener. */
class BankAepsListAdapter(
    context: Context,
    private var bankList: List<AepsBankModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<BankAepsListAdapter.ViewHolder>() {

    /**
     * Implemented by the screen hosting the picker; it receives the bank that was tapped.
     */
    interface ListAdapterListener {
        fun onClickAtOKButton(mobileRechargeModal: AepsBankModel?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_banks, parent, false))

    override fun getItemCount(): Int = bankList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = bankList[position]
        holder.tvBankName.text = model.bankName
        // The click listener is set again on every bind, so a recycled row reports the bank now
        // shown in it, not an earlier one.
        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(model) }
    }

    fun updateList(list: List<AepsBankModel>) {
        // The list reference is replaced rather than copied into, and notifyDataSetChanged rebinds
        // every row.
        bankList = list
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
    }
}
