package com.obrirel.tiktik.adapters_recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R

/**
 * The rows of a list that has no adapter of its own (reports, my users, support): each entry shows
 * the lines that lines() gives for it, a title, a subtitle, a value, then its details. The adapter
 * holds the caller's list, so the caller refills it in place and notifies.
 */
class ReportAdapter<T>(private val reportList: List<T>, private val lines: (T) -> List<String>) :
    RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_report, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val line = lines(reportList[position])
        holder.tvTitle.text = line[0]
        holder.tvSubtitle.text = line[1]
        holder.tvValue.text = line[2]
        holder.tvDetails.text = line.drop(3).joinToString("\n")
    }

    override fun getItemCount(): Int = reportList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
        val tvValue: TextView = itemView.findViewById(R.id.tvValue)
        val tvDetails: TextView = itemView.findViewById(R.id.tvDetails)
    }
}
