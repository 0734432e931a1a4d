/*
 * Loads the settlement transactions of the stored user as a retailer and lists them on screen. The
 * view is built in onCreateView, which decodes the user from preferences, sends the request with
 * cus_id and the fixed type "retailer", and binds an adapter to modelArrayList. AppApiCalls
 * reports back through onAPICallCompleteListner with the SETTLEMENT_TXN flag; a reply whose status
 * contains "true" has its "result" array parsed into that list, and the adapter is then notified.
 * Because the adapter was given the list itself, the list is refilled in place instead of being
 * swapped for a new one.
 */
package com.obrirel.tiktik.fund_services

import android.os.Bundle
import android.provider.AlarmClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.SettlementTxnAdapter
import com.obrirel.tiktik.model.SettlementTxnModal
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONObject

class SettlementTxnsFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var root: View
    lateinit var  userModel: UserModel
    lateinit var settlementTxnAdapter: SettlementTxnAdapter
    var modelArrayList: ArrayList<SettlementTxnModal> = ArrayList()
    private val SETTLEMENT_TXN = "SETTLEMENT_TXN"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_settlement_txns, container, false)


        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel",this.requireContext()), UserModel::class.java)

        // The customer type is always "retailer" here; only cus_id comes from the stored user.
        settlementApi(userModel.cus_id,"retailer")

        val rvMoneyTxn = root.findViewById<RecyclerView>(R.id.rvSettlementViews)
        rvMoneyTxn.layoutManager = LinearLayoutManager(this.requireContext())


        settlementTxnAdapter = SettlementTxnAdapter(rvMoneyTxn.context, modelArrayList)
        root.findViewById<RecyclerView>(R.id.rvSettlementViews).adapter = settlementTxnAdapter




        return root
    }

    companion object {
        /**
         * The message is saved under the AlarmClock.EXTRA_MESSAGE key in a bundle sized for one
         * entry.
         */
        fun newInstance(message: String): SettlementTxnsFragment {
            val f = SettlementTxnsFragment()
            val args = Bundle(1)
            args.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = args
            return f
        }
    }
    private fun settlementApi(cus_id: String, cus_type:String) {
        val appCommonMethods = AppCommonMethods(this.requireContext())
        // Without a network, a toast appears and no request is sent, so no rows are shown.
        if (appCommonMethods.isNetworkAvailable) {
            AppApiCalls(this.requireContext(), SETTLEMENT_TXN, this).getqrsettlemets(cus_id,cus_type)
        } else {
            Toast.makeText(this.requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Responses tagged for other requests, or with a null flag, fall through untouched.
        if (flag.equals(SETTLEMENT_TXN)) {

            Log.e("SETTLEMENT_TXN", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status text holding "true" is accepted; otherwise the previous rows remain.
            if (status.contains("true")) {
                val myArray = jsonObject.getJSONArray("result")
                var index = 0
                // The list is emptied first: a view made again for this same fragment asks again.
                modelArrayList.clear()
                // Every array element is re-serialized and decoded by Gson into a
                // SettlementTxnModal; two elements yield two rows, in array order.
                while (index < myArray.length()) {
                    val businessModal: SettlementTxnModal = Gson().fromJson(myArray.getJSONObject(index).toString(), SettlementTxnModal::class.java)
                    modelArrayList.add(businessModal)
                    index += 1
                }
                // A full refresh, because the list was cleared and rebuilt.
                root.findViewById<RecyclerView>(R.id.rvSettlementViews).adapter!!.notifyDataSetChanged()
            }
        }
    }
}
