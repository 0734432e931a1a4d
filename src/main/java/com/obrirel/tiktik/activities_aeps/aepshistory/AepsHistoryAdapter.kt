/*
 * Shows AEPS transaction records in a RecyclerView, one row per AepsHistoryModel, and opens
 * DetailAepsReportActivity with the tapped record's fields. onCreateViewHolder inflates the row
 * and also reloads the saved user type and user model from AppPrefs into adapter fields.
 * onBindViewHolder then reads that shared userModel to choose which commission columns to fill, so
 * binding depends on a holder having been created first, which RecyclerView ensures. Amounts
 * parsed from the model's strings fall back to zero when they are not numbers, and they are shown
 * to two decimals with half-even rounding. filterList swaps the backing list and redraws every
 * row.
 */
package com.obrirel.tiktik.activities_aeps.aepshistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.obrirel.tiktik.reports.recharge_reports.DetailAepsReportActivity
import com.obrirel.tiktik.utils.AppPrefs
import java.math.BigDecimal
import java.math.RoundingMode

class AepsHistoryAdapter(context: Context?, rechargeHistoryModalList: ArrayList<AepsHistoryModel>) :
        RecyclerView.Adapter<AepsHistoryAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The constructor list is stored as given, not copied, so the adapter shows later changes to
     * it once it is notified.
     */
    private var rechargeHistoryModalList: List<AepsHistoryModel> = rechargeHistoryModalList
    var user_type: String = ""
    /**
     * Null until the first onCreateViewHolder call; onBindViewHolder and the click handler use it
     * with !!, relying on a holder having been created first.
     */
    private var mContext: Context? = null
    lateinit var userModel: UserModel

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // Both user_type and userModel are reloaded from preferences on every holder creation and
        // overwrite the shared fields, so a change saved to preferences reaches the rows only as
        // new holders are created.
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        userModel = Gson().fromJson(
                AppPrefs.getStringPref("userModel", mContext),
                UserModel::class.java
        )
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_list_aeps,
                parent, false
        )
        return ViewHolder(view)
    }

    // binds the data to the view and textView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception thrown while binding is caught and printed, so from the failing line
        // onward the row keeps whatever its views already held.
        try {
            val model = rechargeHistoryModalList[position]

            holder.tvTxnId.setText(model.aeps_id)
            holder.tvDate.setText(model.aeps_date_time)
            // toUpperCase only affects the label; the check below uses the raw value, so "m" reads
            // "Transaction Type : M" but gets the "Commission" label.
            holder.tvTransactionType.setText("Transaction Type : " + model.transactionType.toUpperCase())
            // The label is "Charge" for type "M" and the layout's "Commission" for other types.
            if (model?.transactionType == "M") {
                holder.tvTypeOfCommission!!.setText("Charge")

            } else {
                holder.tvTypeOfCommission.setText("Commission")
            }

                holder.tvRecId.setText("REF ID : " + model.transaction_ref_id)
                holder.tvName.setText("Retailer Name: " + model.cus_name)



            // "successful" in any case shows SUCCESS and "pending" in any case shows PENDING;
            // every other value, including an empty one, shows FAILED with the failed background.
            if (model.status.equals("successful", ignoreCase = true)) {
                holder.tvStatus.setText("SUCCESS")
                holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_success)
            } else if (model.status.equals("PENDING", ignoreCase = true)) {
                holder.tvStatus.setText("PENDING")
                holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_pending)
            } else {
                holder.tvStatus.setText("FAILED")
                holder.rl_statusDetails.setBackgroundResource(R.drawable.bg_status_failed)
            }

            holder.tvAmount.setText("\u20B9 " + model.amount)
            // The lambda captures this row's model, and a new listener replaces the old one on
            // each bind, so a tap always opens the record bound last to this holder.
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                // Each field goes under a fixed string key; the receiving activity finds the
                // values only under these keys, so renaming one here changes what it reads.
                bundle.putString("amount", model.amount)
                bundle.putString("aadharnumber", model.aadhar_number)
                bundle.putString("aepsbankid", model.aeps_bank_id)
                bundle.putString("aepsdatetime", model.aeps_date_time)
                bundle.putString("aepsid", model.aeps_id)
                bundle.putString("apiclid", model.apiclid)
                bundle.putString("device", model.device)
                bundle.putString("distributor", model.distributor_commission)
                bundle.putString("master", model.master_commission)
                bundle.putString("retailer", model.retailer_commission)
                bundle.putString("status", model.status)
                bundle.putString("transactiontype", model.transactionType)
                bundle.putString("transrefid", model.transaction_ref_id)
                bundle.putString("txnip", model.txn_ip)
                bundle.putString("through", model.through)
                bundle.putString("tds", model.tds)


                val intent = Intent(mContext, DetailAepsReportActivity::class.java)
                intent.putExtras(bundle)
                // Started from the parent's context, which was captured in onCreateViewHolder.
                mContext!!.startActivity(intent)
            }
            // cus_type selects one of three layouts: distributor and master show the extra
            // commission column with their own commission, and any other value shows only the
            // received commission and the balances. This equals is case-sensitive, so
            // "Distributor" falls to the last branch.
            if (userModel.cus_type.equals("distributor")) {
                // weightSum is set to 4 at the same time that ll_comm and divider11 are made
                // visible; the last branch changes none of them, so for other user types those
                // views keep the layout's own settings.
                holder.ll_commission.weightSum = 4.0f
                holder.ll_comm!!.visibility = View.VISIBLE
                holder.divider11!!.visibility = View.VISIBLE
                holder.tvUserComm!!.setText("Distributor Commission")
                // With an empty commission the commission text is "0"; the opening, closing and
                // received fields do not depend on it.
                if (model.distributor_commission.equals("")) {
                    holder.tvComm.setText(mContext!!.getResources().getString(R.string.Rupee) + "0")
                    holder.tvCommissionReceived.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + model.retailer_commission)
                    holder.tvOpeningBal.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + (model.aeps_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_EVEN))
                    // Closing balance = opening balance + retailer commission + amount, each
                    // parsed as a Double with non-numbers taken as 0.0. For example, "1000.50",
                    // "2.5" and "500" give 1503.0, shown as "1503.00". The Double sum becomes a
                    // BigDecimal from its binary value before rounding.
                    holder.tvClosingBal.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + BigDecimal((model.aeps_txn_opbal.toDoubleOrNull() ?: 0.0) + (model.retailer_commission.toDoubleOrNull() ?: 0.0) + (model.amount.toDoubleOrNull() ?: 0.0)).setScale(2, RoundingMode.HALF_EVEN))
                } else {
                    // A non-numeric commission shows as 0.00; "12.345" rounds half-even to 12.34,
                    // while "12.355" becomes 12.36.
                    var dis_commission = (model.distributor_commission.toBigDecimalOrNull() ?: BigDecimal.ZERO)
                    dis_commission = dis_commission.setScale(2, RoundingMode.HALF_EVEN)

                    holder.tvCommissionReceived!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + model.retailer_commission
                    )
                    holder.tvOpeningBal!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + (model.aeps_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(
                                    2,
                                    RoundingMode.HALF_EVEN
                            )
                    )
                    holder.tvComm.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + dis_commission
                    )
                    holder.tvClosingBal!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + BigDecimal((model.aeps_txn_opbal.toDoubleOrNull() ?: 0.0) + (model.retailer_commission.toDoubleOrNull() ?: 0.0) + (model.amount.toDoubleOrNull() ?: 0.0)).setScale(
                                    2,
                                    RoundingMode.HALF_EVEN
                            )
                    )
                }
            } else if (userModel.cus_type.equals("master")) {
                holder.ll_commission.weightSum = 4.0f
                holder.ll_comm!!.visibility = View.VISIBLE
                holder.divider11!!.visibility = View.VISIBLE
                holder.tvUserComm!!.setText("Master Commission")
                // Same steps as the distributor branch, but reading master_commission; the local
                // name dis_commission is reused for it.
                if (model.master_commission.equals("")) {
                    holder.tvComm.setText(mContext!!.getResources().getString(R.string.Rupee) + "0")
                    holder.tvCommissionReceived.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + model.retailer_commission)
                    holder.tvOpeningBal.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + (model.aeps_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_EVEN))
                    holder.tvClosingBal.setText(mContext!!.getResources().getString(R.string.Rupee) + " " + BigDecimal((model.aeps_txn_opbal.toDoubleOrNull() ?: 0.0) + (model.retailer_commission.toDoubleOrNull() ?: 0.0) + (model.amount.toDoubleOrNull() ?: 0.0)).setScale(2, RoundingMode.HALF_EVEN))
                } else {
                    var dis_commission = (model.master_commission.toBigDecimalOrNull() ?: BigDecimal.ZERO)
                    dis_commission = dis_commission.setScale(2, RoundingMode.HALF_EVEN)

                    holder.tvCommissionReceived!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + model.retailer_commission
                    )
                    holder.tvOpeningBal!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + (model.aeps_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(
                                    2,
                                    RoundingMode.HALF_EVEN
                            )
                    )
                    holder.tvComm.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + dis_commission
                    )
                    holder.tvClosingBal!!.setText(
                            mContext!!.getResources().getString(R.string.Rupee) + " " + BigDecimal((model.aeps_txn_opbal.toDoubleOrNull() ?: 0.0) + (model.retailer_commission.toDoubleOrNull() ?: 0.0) + (model.amount.toDoubleOrNull() ?: 0.0)).setScale(
                                    2,
                                    RoundingMode.HALF_EVEN
                            )
                    )
                }
            } else {
                // Users who are neither distributor nor master get no tvComm value; only the
                // received commission and the two balances are set.
                holder.tvCommissionReceived!!.setText(
                        mContext!!.getResources().getString(R.string.Rupee) + " " + model.retailer_commission
                )
                holder.tvOpeningBal!!.setText(
                        mContext!!.getResources().getString(R.string.Rupee) + " " + (model.aeps_txn_opbal.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(
                                2,
                                RoundingMode.HALF_EVEN
                        )
                )
                holder.tvClosingBal!!.setText(
                        mContext!!.getResources().getString(R.string.Rupee) + " " + BigDecimal((model.aeps_txn_opbal.toDoubleOrNull() ?: 0.0) + (model.retailer_commission.toDoubleOrNull() ?: 0.0) + (model.amount.toDoubleOrNull() ?: 0.0)).setScale(
                                2,
                                RoundingMode.HALF_EVEN
                        )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        // Counts the list held now, which filterList may have replaced.
        return rechargeHistoryModalList.size
    }

    /**
     * Looks up each row view once, when the holder is created, so binding only sets text and
     * backgrounds on stored references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTxnId: TextView
        var tvDate: TextView
        var tvAmount: TextView
        var tvStatus: TextView
        var tvRecId: TextView
        var tvTransactionType: TextView
        var rl_statusDetails: RelativeLayout
        var ll_commission: LinearLayout
        var divider11: View
        var ll_comm: LinearLayout
        var tvUserComm: TextView
        var tvComm: TextView
        var tvTypeOfCommission: TextView
        var tvOpeningBal: TextView
        var tvClosingBal: TextView
        var tvCommissionReceived: TextView
        var tvName: TextView


        init {
            tvTxnId = itemView.findViewById(R.id.tvTxnId)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvAmount = itemView.findViewById(R.id.tvAmount)
            tvStatus = itemView.findViewById(R.id.tvStatus)
            tvRecId = itemView.findViewById(R.id.tvRecId)
            tvTransactionType = itemView.findViewById(R.id.tvTransactionType)
             rl_statusDetails = itemView.findViewById(R.id.rl_statusDetails)
            ll_commission = itemView.findViewById(R.id.ll_commission)
            divider11 = itemView.findViewById(R.id.divider11)
            ll_comm = itemView.findViewById(R.id.ll_comm)
            tvUserComm = itemView.findViewById(R.id.tvUserComm)
            tvComm = itemView.findViewById(R.id.tvComm)
            tvTypeOfCommission = itemView.findViewById(R.id.tvTypeOfCommission)
            tvOpeningBal = itemView.findViewById(R.id.tvOpeningBal)
            tvClosingBal = itemView.findViewById(R.id.tvClosingBal)
            tvCommissionReceived = itemView.findViewById(R.id.tvCommissionReceived)
            tvName = itemView.findViewById(R.id.tvName)
        }
    }

    /**
     * Replaces the shown list with the filtered one and refreshes the adapter.
     */
    fun filterList(filterdNames: ArrayList<AepsHistoryModel>) {
        // The given list is stored as is, not copied; notifyDataSetChanged then rebinds all
        // visible rows because no finer-grained change is reported.
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://operator-assets.example/assets/operator_img/"
    }
}
