/*
 * Binds a list of offer records to RecyclerView cards. Each card shows prices with a rupee sign,
 * colors the stock label green or red, and loads the product image with Glide. onCreateViewHolder
 * stores a context in mContext, and onBindViewHolder then uses it both for image loading and for
 * starting the detail activity. Tapping a card copies that offer's fields into a Bundle and opens
 * OfferBuyorBookActivity with them as extras.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.OffersModule
import com.obrirel.tiktik.offersbuy.OfferBuyorBookActivity

class OffersAdapter(context: Context, private val offersModalArrayList: List<OffersModule>) :
    RecyclerView.Adapter<OffersAdapter.ViewHolder>() {
    /**
     * Set in init from the constructor context, but onCreateViewHolder inflates through the
     * parent's context instead.
     */
    private val mInflater: LayoutInflater
    /**
     * Stays null until the first onCreateViewHolder call; onBindViewHolder dereferences it with
     * !!, so it relies on RecyclerView creating a holder before binding one.
     */
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.getContext()
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_offers_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // to set data to textview and imageview of each card layout
        val model = offersModalArrayList[position]
        holder.tv_productName.text = model.product_name
        // The amount string is appended as given, so an amount of 499 shows as ₹499.
        holder.tv_rs.text = "₹" + model.product_amount
        holder.tv_des.text = model.product_description
        holder.tv_rs_offer.text = "₹" + model.product_offer_amount
        holder.date.text = model.offer_added_date
        val stock = model.stock

        // Only the exact lowercase string "instock" gets the green color; any other value,
        // including "InStock" or null, takes the red branch, and the raw value is displayed either
        // way.
        if (stock == "instock") {
            holder.tv_stock.text = stock
            holder.tv_stock.setTextColor(Color.parseColor("#4cc08f"))
        } else {
            holder.tv_stock.text = stock
            holder.tv_stock.setTextColor(Color.parseColor("#A12B2B"))
        }
        Glide.with(mContext!!).load(model.product_image).into(holder.img_offfer)
        // The lambda captures this position's model, so a recycled holder gets a fresh listener on
        // each bind and opens the offer it currently shows.
        holder.itemView.setOnClickListener {
            val Date = model.offer_added_date
            val product_name = model.product_name
            val product_amount = model.product_amount
            val product_description = model.product_description
            val product_offer_amount = model.product_offer_amount
            val product_image = model.product_image
            val product_id = model.offer_id
            val available_quantity = model.available_quantity

            val bundle = Bundle()
            bundle.putString("Date", Date)
            bundle.putString("product_name", product_name)
            bundle.putString("product_amount", product_amount)
            bundle.putString("product_description", product_description)
            bundle.putString("product_offer_amount", product_offer_amount)
            bundle.putString("product_image", product_image)
            // The receiving activity must read these exact key names; the offer id travels under
            // "offer_id".
            bundle.putString("offer_id", product_id)
            bundle.putString("available_quantity", available_quantity)
            val intent1 = Intent(mContext, OfferBuyorBookActivity::class.java)
            intent1.putExtras(bundle)
            mContext!!.startActivity(intent1)
        }
    }

    override fun getItemCount(): Int {
        // The count comes from the list given at construction, and the adapter has no method to
        // replace that list.
        return offersModalArrayList.size
    }

    // View holder class for initializing of
    // your views such as TextView and Imageview.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and reused across binds; every id must exist in
         * fragment_offers_list, since these properties are declared non-null.
         */
        var tv_productName: TextView = itemView.findViewById(R.id.tv_productName)
        var img_offfer: ImageView = itemView.findViewById(R.id.img_offfer)
        var tv_rs: TextView = itemView.findViewById(R.id.tv_rs)
        var tv_des: TextView = itemView.findViewById(R.id.tv_des)
        var tv_rs_offer: TextView = itemView.findViewById(R.id.tv_rs_offer)
        var date: TextView = itemView.findViewById(R.id.date)
        var tv_stock: TextView = itemView.findViewById(R.id.tv_stock)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
