/*
 * Shows settlement credit transactions in a RecyclerView, binding the payer name, date, UPI id,
 * credit amount and transaction type of each SettlementTxnModal into one row. Rows only display
 * data and have no click handling. filterList replaces the list reference and triggers a full
 * rebind, so the row count and contents come from whichever list was set last.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.SettlementTxnModal

class SettlementTxnAdapter (context: Context?, modalArrayList: ArrayList<SettlementTxnModal>) :
    RecyclerView.Adapter<SettlementTxnAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var list: List<SettlementTxnModal> = modalArrayList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_settlement_txn_itemview, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only requests positions below getItemCount, so the lookup stays inside the
        // current list.
        val model = list[position]


        holder.tvName.text = model.payer_name
        holder.tvDate.text= model.txn_date
        // The tvUtrNo view shows the UPI id here, with its label text built in.
        holder.tvUtrNo.text = "UPI Id:- ${model.upi_id}"
        // A txn_crdt of 500 shows as "₹ 500", joined by plain string concatenation.
        holder.tvAmount.setText("₹ " + model.txn_crdt)
        holder.tvTransactionType.text = "Transaction Type: ${model.txn_type}"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvUtrNo: TextView = itemView.findViewById(R.id.tvUtrNo)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var imgViewUpi: ImageView = itemView.findViewById(R.id.imgViewUpi)
        var tvTransactionType: TextView = itemView.findViewById(R.id.tvTransactionType)


    }

    /**
     * The adapter keeps the passed list, not a copy, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun filterList(filterdNames: ArrayList<SettlementTxnModal>) {
        this.list = filterdNames
        notifyDataSetChanged()
    }
}
