/*
 * Shows recent recharges, one row per RecentRechargeModal, with the last amount in rupees, the
 * operator name, the mobile number and an operator logo. Row taps are not handled here; each one
 * is passed to the ListAdapterListener given to the constructor, together with that row's model.
 * Each time a row view is created, the user JSON stored in preferences is parsed into userModel
 * and the parent's context is kept for Glide.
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
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.RecentRechargeModal
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiUrl
import com.obrirel.tiktik.utils.AppPrefs

class RecentRechargeAdapter(context: Context?, recentRechargeModalList: ArrayList<RecentRechargeModal>,
                            private val mListener: RecentRechargeAdapter.ListAdapterListener) :
    RecyclerView.Adapter<RecentRechargeAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    private var recentRechargeModalList: List<RecentRechargeModal>
    private var mContext: Context? = null
    /**
     * Set in onCreateViewHolder, so reading it before the first row view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userModel: UserModel

    init {
        mInflater = LayoutInflater.from(context)
        this.recentRechargeModalList = recentRechargeModalList
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        mContext = viewGroup.context
        // Parsed again for every new row view, not just once; Gson maps the JSON saved under
        // userModel to UserModel.
        val model = Gson().fromJson(
            (AppPrefs.getStringPref("userModel", mContext)),
            UserModel::class.java
        )
        userModel = model
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_recycler_recharges, viewGroup,
                    false
                )
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val recentRechargeModal = recentRechargeModalList[i]
        viewHolder.tvAmount.text =
            "Last Recharge: \u20B9" + recentRechargeModal.amount
        viewHolder.tvRecharge_co.text =
            recentRechargeModal.operatorname
        viewHolder.tvRecharge_number.text =
            recentRechargeModal.mobileno

        // Set on each bind so that a recycled view reports the row it now shows.
        viewHolder.itemView.setOnClickListener { view -> mListener.onClick(recentRechargeModal) }


        // A non-empty operator_image is a server file name appended to AppApiUrl.IMAGE_URL; an
        // empty one means the logo is a drawable bundled with the app.
        if (recentRechargeModal.operator_image != "") {
            Glide.with(mContext!!)
                .load(AppApiUrl.IMAGE_URL + recentRechargeModal.operator_image)
                .into(viewHolder.ivOperator)
        } else {
            // Rows with an empty operator_image must have operator_image_static set, since !!
            // throws when it is null.
            viewHolder.ivOperator.setImageResource(recentRechargeModal.operator_image_static!!)
        }

    }

    override fun getItemCount(): Int {
        return recentRechargeModalList.size
    }

    /**
     * Implemented by the owner of the list, which receives the tapped row's model.
     */
    interface ListAdapterListener {
        fun onClick(recentRechargeModal: RecentRechargeModal?)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivOperator: ImageView
        var tvRecharge_co: TextView
        var tvRecharge_number: TextView
        var tvAmount: TextView

        init {

            tvRecharge_co = view.findViewById(R.id.tvRecharge_Co)
            tvRecharge_number = view.findViewById(R.id.tvRecharge_Number)
            tvAmount = view.findViewById(R.id.tvAmount)
            ivOperator = view.findViewById(R.id.ivOperator)

        }


    }
}
