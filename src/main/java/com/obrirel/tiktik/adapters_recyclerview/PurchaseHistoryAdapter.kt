/*
 * Shows a list of past purchases, one row per PurchaseHistoryModel, with the product name, booking
 * date, status, delivery date and a product image loaded through Glide. Tapping a row copies part
 * of that row's data into a Bundle and opens the PurchaseHistoryReceipt screen. filterList can
 * swap in a different row list, and then every row is redrawn. The context used for image loading
 * and for starting the activity is taken in onCreateViewHolder, so binding depends on a holder
 * having been created first, which RecyclerView always does.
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
import com.bumptech.glide.Glide
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.PurchaseHistoryModel
import com.obrirel.tiktik.offersbuy.PurchaseHistoryReceipt
import com.obrirel.tiktik.utils.AppPrefs

class PurchaseHistoryAdapter(context: Context?, rechargeHistoryModalList: ArrayList<PurchaseHistoryModel>) :
    RecyclerView.Adapter<PurchaseHistoryAdapter.ViewHolder>() {

    /**
     * Customer type read from preferences under CUS_TYPE, and read again each time a new row view
     * is created.
     */
    var user_type: String = ""
    private val mInflater: LayoutInflater
    /**
     * A var so that filterList can point it at another list; the constructor's list is held by
     * reference, not copied.
     */
    private var rechargeHistoryModalList: List<PurchaseHistoryModel>
    /**
     * Taken from the parent view in onCreateViewHolder; onBindViewHolder and the click handler use
     * it with !!, which works because a holder is always created before it is bound.
     */
    private var mContext: Context? = null

    init {
        mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        mContext = viewGroup.context
        user_type = AppPrefs.getStringPref("CUS_TYPE", mContext).toString()

        // The row is inflated with attachToRoot false because RecyclerView attaches it to the list
        // itself.
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_order_list, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[i]
        viewHolder.tv_des.text = "Product:- " + rechargeHistoryModal.product_name
        viewHolder.date.text = "Booking Date:- " + rechargeHistoryModal.purchase_date
        viewHolder.tv_stock.text = "Status:- " + rechargeHistoryModal.purchase_status
        viewHolder.tvDeliveryDate.text = "Delivery Date:- " + rechargeHistoryModal.delivery_date

        val url = rechargeHistoryModal.product_image
        // Glide is tied to mContext, so the load follows that context's lifecycle.
        Glide.with(mContext!!)
            .load(url)
            .into(viewHolder.img_offfer)


        // The listener is set again on every bind, so a recycled view opens the receipt for the
        // row it now shows, not for its earlier row.
        viewHolder.itemView.setOnClickListener { view ->

            val bundle = Bundle()
            // Only these five fields are passed to the receipt; the delivery date and the image
            // are not.
            bundle.putString("product_name", rechargeHistoryModal.product_name)
            bundle.putString("purchase_date", rechargeHistoryModal.purchase_date)
            bundle.putString("status", rechargeHistoryModal.purchase_status)
            bundle.putString("amount", rechargeHistoryModal.amount)
            bundle.putString("quantity", rechargeHistoryModal.quantity)
            val intent = Intent(mContext, PurchaseHistoryReceipt::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_offfer: ImageView
        var tv_des: TextView
        var date: TextView
        var tv_stock: TextView
        var tvDeliveryDate: TextView

        init {
            tv_stock = view.findViewById(R.id.tv_stock)
            tv_des = view.findViewById(R.id.tv_des)
            date = view.findViewById(R.id.date)
            img_offfer = view.findViewById(R.id.img_offfer)
            tvDeliveryDate = view.findViewById(R.id.tvDeliveryDate)

        }


    }

    /**
     * Replaces the whole row list, such as a search result, and redraws every row because no finer
     * change is reported.
     */
    fun filterList(filterdNames: ArrayList<PurchaseHistoryModel>) {
        this.rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://images.example/assets/operator_img/"
    }
}
