/*
 * Fetches the offers for the logged-in customer and lists them in a RecyclerView. onCreateView
 * restores the UserModel from AppPrefs and calls getOffer, which sends the request tagged
 * GET_OFFER with the customer id. The reply comes back in onAPICallCompleteListner, where each
 * element of the result array is parsed by Gson into an OffersModule, and the list is handed to a
 * new OffersAdapter. root and userModel must be set in onCreateView before getOffer runs, since it
 * uses both.
 */
package com.obrirel.tiktik.bottomfragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.OffersAdapter
import com.obrirel.tiktik.model.OffersModule
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONException
import org.json.JSONObject

class OffersFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var root: View
    lateinit var offersModule: OffersModule
    /**
     * Backing list handed to OffersAdapter; it belongs to the fragment instance, so it outlives a
     * recreated view.
     */
    var offersModalArrayList: ArrayList<OffersModule> = ArrayList<OffersModule>()
    lateinit var offersadapter: OffersAdapter
    lateinit var userModel: UserModel
    /**
     * The same constant is passed to AppApiCalls and compared on reply, so matching depends only
     * on this value being used in both places.
     */
    val GET_OFFER = " GET_OFFER"
    companion object {
        fun newInstance(message: String): OffersFragment {
            val fragment = OffersFragment()
            val args = Bundle(1)
            args.putString(android.provider.AlarmClock.EXTRA_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_offers, container, false)

        val userModelObject = AppPrefs.getStringPref("userModel", requireContext())
        userModel = Gson().fromJson<UserModel>(userModelObject, UserModel::class.java)

        getOffer()
        return root
    }
    private fun getOffer() {
        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), GET_OFFER, this).getOffer(userModel.cus_id)
            // The progress bar is made visible only when a request was actually sent; with no
            // network, only the toast appears.
            root.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        } else {
            Toast.makeText(requireContext(), "Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A result that is not JSON (an error page, an empty body) is logged and otherwise ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(GET_OFFER)) {
            Log.e("GET_OFFER", result);
            val jsonObject = try { JSONObject(result) } catch (e: JSONException) { e.printStackTrace(); return }
            val status = jsonObject.getString("status");
            Log.e("status", status);
            // As with the QR reply, any status text containing true is treated as success.
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                val jsonArray = jsonObject.getJSONArray("result")
                // Emptied first: a view made again (the page shown again) asks for them again.
                offersModalArrayList.clear()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    offersModule=   Gson().fromJson(jsonObject.toString(), OffersModule::class.java)
                    offersModalArrayList.add(offersModule);
                }
                // A fresh layout manager and adapter are set on each successful reply, so the list
                // shown always matches the latest response.
                root.findViewById<RecyclerView>(R.id.recyclerView_offers).layoutManager =  LinearLayoutManager(activity )
                offersadapter = OffersAdapter(root.findViewById<RecyclerView>(R.id.recyclerView_offers).context, offersModalArrayList)
                root.findViewById<RecyclerView>(R.id.recyclerView_offers).adapter =   offersadapter
            } else {
                // On failure the progress bar is hidden and the list keeps whatever it showed
                // before.
                root.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                val data = jsonObject.getString("message")
            }
        }
    }
}
