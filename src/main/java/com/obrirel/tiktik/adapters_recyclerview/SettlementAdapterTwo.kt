/*
 * Shows settlement records in a RecyclerView, one row per SettlementModalTwo, with the bank
 * account, date, UTR number and debit amount formatted into text views. The adapter keeps a
 * reference to the list it is given, and filterList swaps that reference and asks for a full
 * redraw. Tapping a row puts that row's model into a Bundle under the key "Settlement". It then
 * starts SettlementDetailsActivity from the context captured when the rows were created.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.fund_services.SettlementDetailsActivity
import com.obrirel.tiktik.model.SettlementModalTwo

class SettlementAdapterTwo (context: Context?, modalArrayList: ArrayList<SettlementModalTwo>) :
    RecyclerView.Adapter<SettlementAdapterTwo.ViewHolder>() {
    /**
     * Set in onCreateViewHolder from the parent view, which runs before any row exists, so it is
     * non-null by the time a row can be tapped.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var list: List<SettlementModalTwo> = modalArrayList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_settlement_two_itemview, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so this index stays in range
        // while the list is changed only through filterList.
        val model = list[position]


        holder.tvSettledTo.text = "Settled To ${model.bankAccount}"
        holder.tvTime.setText(model.txn_date)
        holder.tvUtrNo.text = "UTR:- ${model.URN}"
        // The amount is joined after the rupee sign, so a txn_dbdt of 250.00 shows as "₹ 250.00".
        holder.tvAmount.setText("₹ " + model.txn_dbdt)


        // Open the settlement details screen for the tapped row
        holder.itemView.setOnClickListener {

            var bundle = Bundle()

            // putSerializable needs the model to be Serializable, and the screen reading the
            // extras must use the same "Settlement" key.
            bundle.putSerializable("Settlement", model)


            // Uses the context taken from the parent view, not the constructor argument.
            var intent = Intent(mContext!!,SettlementDetailsActivity::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)


        }


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvSettledTo: TextView = itemView.findViewById(R.id.tvSettledTo)
        var tvUtrNo: TextView = itemView.findViewById(R.id.tvUtrNo)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var bankImg: ImageView = itemView.findViewById(R.id.bankImg)


    }

    /**
     * Holds the given list itself rather than a copy, and redraws every row because no per-item
     * change is reported.
     */
    fun filterList(filterdNames: ArrayList<SettlementModalTwo>) {
        this.list = filterdNames
        notifyDataSetChanged()
    }

}
