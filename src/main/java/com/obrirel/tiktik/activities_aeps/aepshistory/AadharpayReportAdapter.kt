/*
 * Renders report rows as RecyclerView cards with text labels, rupee amounts and a coloured status
 * badge. onCreateViewHolder inflates each card and also loads the stored user model from AppPrefs.
 * onBindViewHolder reads that model's cus_type to choose the retailer, distributor or master
 * layout. mContext and userModel are lateinit and set only in onCreateViewHolder, so a holder must
 * be created before any bind, and RecyclerView does this. filterList swaps the backing list and
 * redraws every row.
 */
package com.obrirel.tiktik.activities_aeps.aepshistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs

import java.math.BigDecimal
import java.math.RoundingMode

class AadharpayReportAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<AadharpayReportModel>
) : RecyclerView.Adapter<AadharpayReportAdapter.ViewHolder>() {

    /**
     * Set in init and replaced whole by filterList; getItemCount and binding both read whichever
     * list is current.
     */
    private var rechargeHistoryModalList: List<AadharpayReportModel>
    private val mInflater: LayoutInflater
    private lateinit var mContext: Context
    var user_type: String = ""
    lateinit var userModel:UserModel
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type= AppPrefs.getStringPref("user_type",mContext).toString()
        // Parsed again from its stored JSON for every new holder; every bind uses the result of
        // the latest parse, since the field belongs to the adapter.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel",mContext), UserModel::class.java)
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_aeps, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception during binding, such as an unset lateinit field, is printed and swallowed,
        // so the row keeps whatever text it held when the failure happened.
        try {


        val model = rechargeHistoryModalList[position]
            holder.tvTxnId.text = model.aeps_id
            holder.tvDate.text = model.aeps_date_time
            holder.tvTransactionType.text = "Transaction Type : " + model.transactionType.uppercase()
            holder.tvRecId.text="REF ID : "+model.transaction_ref_id
            // Empty or unparsable text counts as zero; setScale(2, HALF_EVEN) rounds to two
            // places, so "12.345" shows as "₹ 12.34" and "7" as "₹ 7.00".
            holder.tvCommissionReceived.text = "" + mContext.resources.getString(R.string.Rupee)+" " + (model.retailer_commission.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2,RoundingMode.HALF_EVEN)
            holder.tvOpeningBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + (model.adhar_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2,RoundingMode.HALF_EVEN)

            holder.tvTypeOfCommission.text = "Charge"
        // cus_type is the same for every row of this adapter, so either all rows get the name or
        // none do.
        if(userModel.cus_type!="retailer") holder.tvName.text = "Retailer Name: "+model.cus_name


        // Matching ignores case; any other status, empty included, falls through to FAILED.
        if(model.status.equals("successful",true)){
            holder.tvStatus.text="SUCCESS"
            holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_success)
        }else if(model.status.equals("PENDING",true)){
            holder.tvStatus.text="PENDING"
            holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_pending)
        }else{
            holder.tvStatus.text="FAILED"
            holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_failed)
        }
            holder.tvAmount.text = "₹ " + model.amount
       // Distributor and master widen the commission strip to four weighted columns and show the
       // extra commission cell; the retailer branch leaves these views as inflated.
       if(userModel.cus_type=="distributor"){
           holder.ll_commission.weightSum=4f
           holder.ll_comm.visibility=View.VISIBLE
           holder.divider11.visibility=View.VISIBLE
           holder.tvUserComm.text="Distributor Commission"
           // An empty value is shown as ₹0 directly; the closing balance does not depend on it.
           if(model.distributor_commission==""){
               holder.tvComm.text=""+mContext.resources.getString(R.string.Rupee)+"0"
               // Closing balance is opening balance minus retailer commission plus amount,
               // computed in doubles: "1000", "5" and "200" give 1195.0, shown as "₹ 1195.00".
               // BigDecimal of a double keeps its binary error, which the two-place rounding
               // hides, so 0.30000000000000004 shows as 0.30.
               holder.tvClosingBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + BigDecimal((model.adhar_txn_opbal.toDoubleOrNull() ?: 0.0)-(model.retailer_commission.toDoubleOrNull() ?: 0.0)+(model.amount.toDoubleOrNull() ?: 0.0)).setScale(2,RoundingMode.HALF_EVEN)
           }else{
            // A non-empty but unparsable commission shows as "₹ 0.00", unlike the "₹0" of the
            // empty case.
            val commission=(model.distributor_commission.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2,RoundingMode.HALF_EVEN)
               holder.tvComm.text="" + mContext.resources.getString(R.string.Rupee)+" " +commission
               val closing_bal=(model.adhar_txn_opbal.toDoubleOrNull() ?: 0.0)-(model.retailer_commission.toDoubleOrNull() ?: 0.0)+(model.amount.toDoubleOrNull() ?: 0.0)
               holder.tvClosingBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + BigDecimal(closing_bal).setScale(2,RoundingMode.HALF_EVEN)

           }
           }else if(userModel.cus_type=="master"){
           holder.ll_commission.weightSum=4f
           holder.ll_comm.visibility=View.VISIBLE
           holder.divider11.visibility=View.VISIBLE
           holder.tvUserComm.text="Master Commission"
           // Same as the distributor branch, with master_commission in the extra cell.
           if(model.master_commission==""){
               holder.tvComm.text=""+mContext.resources.getString(R.string.Rupee)+"0"
               holder.tvClosingBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + BigDecimal((model.adhar_txn_opbal.toDoubleOrNull() ?: 0.0)-(model.retailer_commission.toDoubleOrNull() ?: 0.0)+(model.amount.toDoubleOrNull() ?: 0.0)).setScale(2,RoundingMode.HALF_EVEN)

           }else{
               val commission=(model.master_commission.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2,RoundingMode.HALF_EVEN)
               holder.tvComm.text=""+mContext.resources.getString(R.string.Rupee)+" " +commission
               val closing_bal=(model.adhar_txn_opbal.toDoubleOrNull() ?: 0.0)-(model.retailer_commission.toDoubleOrNull() ?: 0.0)+(model.amount.toDoubleOrNull() ?: 0.0)
               holder.tvClosingBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + BigDecimal(closing_bal).setScale(2,RoundingMode.HALF_EVEN)

           }
       }else{
           //retailer
           val closing_bal=(model.adhar_txn_opbal.toDoubleOrNull() ?: 0.0)-(model.retailer_commission.toDoubleOrNull() ?: 0.0)+(model.amount.toDoubleOrNull() ?: 0.0)
           // Retailers get only the closing balance; the fourth column is never shown here.
           holder.tvClosingBal.text = "" + mContext.resources.getString(R.string.Rupee)+" " + BigDecimal( closing_bal).setScale(2,RoundingMode.HALF_EVEN)
       }

    }catch (e:java.lang.Exception){
        e.printStackTrace()
    }

    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    /**
     * Each view is looked up once when the card is inflated, so binding only sets values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTxnId: TextView = itemView.findViewById(R.id.tvTxnId)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        var tvRecId: TextView = itemView.findViewById(R.id.tvRecId)
        var tvTransactionType: TextView = itemView.findViewById(R.id.tvTransactionType)
        var rl_statusDetails: RelativeLayout = itemView.findViewById(R.id.rl_statusDetails)
        var ll_commission: LinearLayout = itemView.findViewById(R.id.ll_commission)
        var divider11: View = itemView.findViewById(R.id.divider11)
        var ll_comm: LinearLayout = itemView.findViewById(R.id.ll_comm)
        var tvUserComm: TextView = itemView.findViewById(R.id.tvUserComm)
        var tvComm: TextView = itemView.findViewById(R.id.tvComm)
        var tvOpeningBal: TextView = itemView.findViewById(R.id.tvOpeningBal)
        var tvClosingBal: TextView = itemView.findViewById(R.id.tvClosingBal)
        var tvCommissionReceived: TextView = itemView.findViewById(R.id.tvCommissionReceived)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvTypeOfCommission: TextView = itemView.findViewById(R.id.tvTypeOfCommission)

    }

    /**
     * Keeps the passed list itself as the data; notifyDataSetChanged rebinds every visible row
     * without per-item animation.
     */
    fun filterList(filterdNames: ArrayList<AadharpayReportModel>) {

        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {


        const val imgUrl = " http://operator-images.example/assets/operator_img/"
    }

    /**
     * Runs after the property declarations and gives the list its first value from the constructor
     * argument.
     */
    init {
        mInflater = LayoutInflater.from(context)

        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
