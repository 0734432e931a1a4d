/*
 * Shows a tappable list of states, one StateModel per row, and reports the tapped state back
 * through the ListAdapterListener callback. The constructor takes an AepsAddressActivity and
 * stores it as the listener, so that activity has to implement ListAdapterListener. updateList
 * swaps in a new list and redraws all rows.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_aeps.AepsAddressActivity
import com.obrirel.tiktik.model.StateModel

class StateListAdapter (
    context: Context?,
    recievedMoneyHistoryModelList: List<StateModel>,
    mListener: AepsAddressActivity
):RecyclerView.Adapter<StateListAdapter.ViewHolder>() {
    var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var recievedMoneyHistoryModelList: List<StateModel> = recievedMoneyHistoryModelList

    /**
     * Typed as the interface, so the adapter only calls onClickAtOKButton on it.
     */
    private val mListener: ListAdapterListener = mListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_state, parent, false))
    }


    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model = recievedMoneyHistoryModelList.get(position)

        holder.tvStateName.setText(model.state)

        holder.itemView.setOnClickListener {

            // Passes the model captured at bind time, so a recycled row reports the state it was
            // last bound to.
            mListener.onClickAtOKButton(model)

        }


    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvStateName: TextView = itemView.findViewById(R.id.tvStateName)


    }

    interface ListAdapterListener{
        /**
         * The parameter is nullable, but this adapter always passes the non-null model of the
         * tapped row.
         */
        fun onClickAtOKButton(stateModel: StateModel?)
    }


    /**
     * Replaces the list reference without copying it, and triggers a full redraw so the row count
     * follows the new list.
     */
    fun updateList(list: List<StateModel>) {

        this.recievedMoneyHistoryModelList = list
        notifyDataSetChanged()
    }

}
