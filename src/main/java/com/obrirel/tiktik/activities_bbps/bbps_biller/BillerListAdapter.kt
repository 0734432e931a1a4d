/*
 * Shows billers as rows holding only the name, and reports the model of a tapped row to a
 * ListAdapterListener. The activity creates the adapter over the full list and later calls
 * updateList with a filtered list, after which every row is bound again.
 */
package com.obrirel.tiktik.activities_bbps.bbps_biller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.tiktik.R

class BillerListAdapter(
    context: Context?,
    private var recievedMoneyHistoryModelList: List<BillerListModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<BillerListAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_biller_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * The click listener captures the model bound at this position, so a recycled row reports the
     * biller it currently shows.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val billerListModel: BillerListModel = recievedMoneyHistoryModelList[position]
        holder.tvBiller.text = billerListModel.blr_name

        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(billerListModel) }
    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBiller: TextView
        init {
            tvBiller = itemView.findViewById(R.id.tvBiller)
        }
    }

    /**
     * Implemented by the screen that owns the list, which receives row taps through it.
     */
    interface ListAdapterListener {
        fun onClickAtOKButton(billerListModel: BillerListModel?)
    }

    /**
     * Replaces the list reference rather than copying the list; notifyDataSetChanged then redraws
     * every row.
     */
    fun updateList(list: List<BillerListModel>) {
        recievedMoneyHistoryModelList = list
        notifyDataSetChanged()

    }
}
