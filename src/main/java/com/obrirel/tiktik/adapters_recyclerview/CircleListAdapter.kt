/*
 * Lists circles in a RecyclerView, with one inflated row for each entry of the caller's list and
 * only the circle name bound. Each bind attaches a fresh click listener that captures the model at
 * that position, so a recycled row always reports the circle it shows now.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.CircleModel

/** The circle picker in a bottom sheet: tapping a row hands its circle to the listener. */
class CircleListAdapter(
    context: Context,
    private val list: ArrayList<CircleModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<CircleListAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(mInflater.inflate(R.layout.layout_list_circle, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.tvCircleName.text = model.circle_name
        holder.itemView.setOnClickListener { mListener.onClickAtOKButton(model) }
    }

    override fun getItemCount(): Int = list.size

    interface ListAdapterListener {
        /**
         * Called with the tapped row's model; the adapter itself always passes a non-null model,
         * whatever the nullable parameter allows.
         */
        fun onClickAtOKButton(circleModel: CircleModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCircleName: TextView = itemView.findViewById(R.id.tvCircleName)
    }
}
