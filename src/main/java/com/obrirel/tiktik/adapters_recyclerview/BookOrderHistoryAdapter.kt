/*
 * Shows booked orders in a RecyclerView, one row per BookOrderHistoryModel, with description,
 * booking date, status, delivery date and an image loaded through Glide. The rows start from the
 * constructor's list. filterList replaces that list wholesale and redraws every row. The context
 * used for Glide and for the CUS_TYPE preference is captured from the parent in
 * onCreateViewHolder, so binding relies on holders having been created first.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.BookOrderHistoryModel
import com.obrirel.tiktik.utils.AppPrefs

class BookOrderHistoryAdapter(context: Context?, rechargeHistoryModalList: ArrayList<BookOrderHistoryModel>) : RecyclerView.Adapter<BookOrderHistoryAdapter.ViewHolder>() {
    private var mContext: Context? = null
     /**
      * Reassigned from the CUS_TYPE preference, via toString, each time a row view is created;
      * nothing in this adapter reads it afterwards.
      */
     var user_type = ""
    private val mInflater: LayoutInflater
    /**
     * Holds the caller's list object itself, so filterList swaps the reference instead of editing
     * items.
     */
    private var rechargeHistoryModalList: List<BookOrderHistoryModel> = rechargeHistoryModalList
    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("CUS_TYPE", mContext).toString()
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_order_list, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = rechargeHistoryModalList[position]
        holder.tv_des.setText(model.description)
        holder.date.setText("Booking Date:- "+model.order_date)
        holder.tv_stock.setText("Status:- "+model.order_satus)


        // the delivery date is only shown for approved orders
        if (model.order_satus.equals("approved", ignoreCase = true)) {
            holder.tvDeliveryDate.visibility = View.VISIBLE
        } else {
            holder.tvDeliveryDate.visibility = View.GONE
        }
        // The date text is set even when hidden, so the row always carries the current order's
        // value.
        holder.tvDeliveryDate.setText("Delivery Date:- "+model.delivery_date)
        Glide.with(mContext!!).load(model.order_image).into(holder.img_offfer)
    }



    // total number of rows
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_offfer: ImageView
        var tv_des: TextView
        var date: TextView
        var tv_stock: TextView
        var tvDeliveryDate: TextView

        init {
            img_offfer = itemView.findViewById(R.id.img_offfer)
            tv_des = itemView.findViewById(R.id.tv_des)
            date = itemView.findViewById(R.id.date)
            tv_stock = itemView.findViewById(R.id.tv_stock)
            tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate)
        }
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * The given list becomes the backing list, and every row is redrawn, not just the ones that
     * changed.
     */
    fun filterList(filterdNames: ArrayList<BookOrderHistoryModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://operator-images.example/assets/operator_img/"
    }
}
