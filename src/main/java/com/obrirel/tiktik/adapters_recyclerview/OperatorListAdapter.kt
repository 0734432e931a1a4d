/*
 * Lists mobile operators in a RecyclerView with the operator name on each row; the inflater is
 * built once from the constructor's context and reused for every row. A tap calls the listener
 * with that row's model, captured at bind time, so recycling does not mix up rows.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.OperatorsModel

/** The operator picker in a bottom sheet: tapping a row hands its operator to the listener. */
class OperatorListAdapter(
    context: Context,
    private val list: ArrayList<OperatorsModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<OperatorListAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(mInflater.inflate(R.layout.layout_list_operators, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.tvOperatorName.text = model.operatorname
        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(model) }
    }

    override fun getItemCount(): Int = list.size

    interface ListAdapterListener {
        /**
         * Receives the tapped operator; the adapter only ever passes a non-null model.
         */
        fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOperatorName: TextView = itemView.findViewById(R.id.tvOperatorName)
    }
}
