/*
 * Shows distributors by name in a RecyclerView, one row per model, and passes the model of a
 * tapped row to the listener given at construction.
 */
package com.obrirel.tiktik.users

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.tiktik.R

class DistributorAdapter(
    context: Context?,
    private val recievedMoneyHistoryModelList: List<DistributorModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<DistributorAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    /**
     * Stays null until the first row is created, then holds that parent's context.
     */
    var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_operators, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes straight into the list, so getItemCount must report this same
        // list's size.
        val recievedMoneyHistoryModel = recievedMoneyHistoryModelList[position]
        holder.tvOperatorName.text= recievedMoneyHistoryModel.cus_name
        // The click handler captures this row's model, so each rebind of a recycled view replaces
        // it with the new item's model.
        holder.itemView.setOnClickListener(View.OnClickListener {
            mListener.onClickAtOKButton(
                recievedMoneyHistoryModel
            )
        })
    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    /**
     * The caller implements this to receive the model of the tapped row.
     */
    interface ListAdapterListener {
        //create an interface
        fun onClickAtOKButton(distributorModel: DistributorModel?) //create callback function
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOperatorName: TextView = itemView.findViewById(R.id.tvOperatorName)

    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
