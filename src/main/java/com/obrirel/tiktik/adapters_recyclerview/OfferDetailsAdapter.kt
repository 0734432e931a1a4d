/*
 * Shows a list of plans in a RecyclerView: each row shows the plan's price after the rupee sign,
 * with its description below, and tapping the row passes that plan to the listener given at
 * construction. The adapter reads the list it was handed and never changes it, so a caller that
 * edits that list must notify the adapter.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.OfferSModel

/** The plans list: price and description; tapping a plan hands it to the listener. */
class OfferDetailsAdapter(
    private val context: Context,
    private val list: ArrayList<OfferSModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<OfferDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_list_offers, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // For a plan whose rs is 199, the amount reads as the Rupee string, a space, then 199.
        holder.tvPlanAmount.text = context.getString(R.string.Rupee) + " " + model.rs
        holder.tvPlanDesc.text = model.desc
        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(model) }
    }

    override fun getItemCount(): Int = list.size

    interface ListAdapterListener {
        fun onClickAtOKButton(offerSModel: OfferSModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPlanAmount: TextView = itemView.findViewById(R.id.tvPlanAmount)
        var tvPlanDesc: TextView = itemView.findViewById(R.id.tvPlanDesc)
    }
}
