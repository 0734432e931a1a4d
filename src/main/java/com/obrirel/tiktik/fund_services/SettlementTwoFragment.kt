/*
 * Fetches QR settlement records for the signed-in user and shows them as a scrolling list.
 * onCreateView reads the user from preferences, starts the request with that user's cus_id, and
 * hands the adapter the fragment's own modelArrayList. The reply arrives in
 * onAPICallCompleteListner tagged SETTLEMENT_TWO_TXN; when its status contains "true", that same
 * list object is refilled and the adapter is told to redraw. The list is changed in place rather
 * than replaced, so the adapter and the listener keep sharing one object.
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
import com.obrirel.tiktik.adapters_recyclerview.SettlementAdapterTwo
import com.obrirel.tiktik.model.SettlementModalTwo
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONObject

class SettlementTwoFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var root: View
    lateinit var  userModel: UserModel
    lateinit var settlementTxnAdapter: SettlementAdapterTwo
    var modelArrayList: ArrayList<SettlementModalTwo> = ArrayList()
    private val SETTLEMENT_TWO_TXN = "SETTLEMENT_TWO_TXN"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_settlement_txns, container, false)


        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel",this.requireContext()), UserModel::class.java)

        // The request is sent before the adapter is attached; the reply later fills the list that
        // the adapter is given below.
        settlementApi(userModel.cus_id)

        val rvMoneyTxn = root.findViewById<RecyclerView>(R.id.rvSettlementViews)
        rvMoneyTxn.layoutManager = LinearLayoutManager(this.requireContext())


        settlementTxnAdapter = SettlementAdapterTwo(rvMoneyTxn.context, modelArrayList)
        root.findViewById<RecyclerView>(R.id.rvSettlementViews).adapter = settlementTxnAdapter




        return root
    }

    companion object {
        /**
         * Stores the message in a one-entry bundle under the AlarmClock.EXTRA_MESSAGE key.
         */
        fun newInstance(message: String): SettlementTwoFragment {
            val f = SettlementTwoFragment()
            val args = Bundle(1)
            args.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = args
            return f
        }
    }
    private fun settlementApi(cus_id: String) {
        val appCommonMethods = AppCommonMethods(this.requireContext())
        // When offline, only a toast is shown and the list stays empty.
        if (appCommonMethods.isNetworkAvailable) {
            AppApiCalls(this.requireContext(), SETTLEMENT_TWO_TXN, this).getqrtrnxsettlement(cus_id)
        } else {
            Toast.makeText(this.requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Kotlin's String?.equals returns false for a null flag, so untagged replies are ignored.
        if (flag.equals(SETTLEMENT_TWO_TXN)) {

            Log.e("SETTLEMENT_QR", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test, so "true" or "\"true\"" passes; any other status leaves the list
            // unchanged.
            if (status.contains("true")) {
                val myArray = jsonObject.getJSONArray("result")
                var index = 0
                // The list is emptied first: a view made again for this same fragment asks again.
                modelArrayList.clear()
                // Each element is turned back into a JSON string and parsed by Gson; a 3-element
                // array gives indexes 0, 1 and 2 and a list of size 3.
                while (index < myArray.length()) {
                    val businessModal: SettlementModalTwo = Gson().fromJson(myArray.getJSONObject(index).toString(), SettlementModalTwo::class.java)
                    modelArrayList.add(businessModal)
                    index += 1
                }
                // Redraws every row, since the whole list may have changed.
                root.findViewById<RecyclerView>(R.id.rvSettlementViews).adapter!!.notifyDataSetChanged()
            }
        }
    }
}
