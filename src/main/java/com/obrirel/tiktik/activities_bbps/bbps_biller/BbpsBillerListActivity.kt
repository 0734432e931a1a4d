/*
 * Lists the billers of one category, lets the user search them by name and opens the recharge
 * screen for the biller they pick. onCreate loads the user from preferences, reads the category
 * from the intent and requests the list through AppApiCalls with the BILLER_LIST tag. The reply
 * arrives in onAPICallCompleteListner, which uses Gson to decode each biller into
 * billerListModelArrayList and then attaches a BillerListAdapter over that list. Typing in the
 * search box calls filter, which gives the adapter a matching subset and leaves the full list
 * unchanged. A tap on a row comes back through onClickAtOKButton.
 */
package com.obrirel.tiktik.activities_bbps.bbps_biller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_bbps.bbps_new_activities.BbpsRechargeActivity
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONException
import org.json.JSONObject

class BbpsBillerListActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    BillerListAdapter.ListAdapterListener {

    lateinit var userModel: UserModel
    /**
     * Category sent to the API, taken from the blr_category_name extra.
     */
    lateinit var blr_category_name: String
    /**
     * Tag sent with the request and checked in the callback to pick out this response.
     */
    private val BILLER_LIST = "BILLER_LIST"
    lateinit var billerListAdapter: BillerListAdapter
    lateinit var billerListModel: BillerListModel

    /**
     * Full, unfiltered result of the load. filter always searches this list, never the adapter's
     * current subset.
     */
    var billerListModelArrayList: ArrayList<BillerListModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbps_biller_list)
        val mContext: Context = this@BbpsBillerListActivity
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", mContext),
            UserModel::class.java
        )

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // toString turns a missing extra into the text "null" rather than a Kotlin null.
            blr_category_name = bundle.getString("blr_category_name").toString()
        }
        // userModel must be set before this call, because the request sends its cus_id.
        getBillerList(blr_category_name)
        // Filtering runs after every edit and uses the whole current text of the box.
        findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

        })
    }

    private fun getBillerList(blr_category_name: String) {
        val mContext: Context = this@BbpsBillerListActivity
        // The spinner is hidden again in onAPICallCompleteListner, or at once when offline.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(mContext).isNetworkAvailable()) {
            // The reply comes back to this activity, which is passed as the listener, tagged
            // BILLER_LIST.
            AppApiCalls(mContext, BILLER_LIST, this).getBillerList(blr_category_name, userModel.cus_id)
        } else {
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only responses tagged BILLER_LIST are handled. Status is matched with contains("true"), so
     * any status text holding "true" counts as success; a body that is not JSON is a failure.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == BILLER_LIST) {
            Log.e(BILLER_LIST, result)
            // A body that does not parse becomes an empty object whose status reads as empty text,
            // so the else branch just hides the spinner.
            val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status = jsonObject.optString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // Each element of result is turned back into JSON text, and Gson maps it onto
                // BillerListModel by matching field names.
                val jsonArray = jsonObject.getJSONArray("result")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    billerListModel = Gson().fromJson(jsonObject1.toString(), BillerListModel::class.java)
                    billerListModelArrayList.add(billerListModel)
                }
                val rvBillerList = findViewById<RecyclerView>(R.id.rvBillerList)
                rvBillerList.layoutManager = LinearLayoutManager(this@BbpsBillerListActivity)
                // The adapter starts with the full list; filter later swaps in subsets through
                // updateList.
                billerListAdapter = BillerListAdapter(rvBillerList.context, billerListModelArrayList, this)
                findViewById<RecyclerView>(R.id.rvBillerList).adapter = billerListAdapter
                findViewById<RecyclerView>(R.id.rvBillerList).addItemDecoration(
                    DividerItemDecoration(
                        findViewById<RecyclerView>(R.id.rvBillerList).context,
                        DividerItemDecoration.VERTICAL
                    )
                )

            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Called by the adapter when a row is tapped. The chosen biller's blr_id, blr_name and op_id
     * go to BbpsRechargeActivity under the keys biller_id, biller_name and op_id.
     */
    override fun onClickAtOKButton(billerListModel: BillerListModel?) {
        if (billerListModel != null) {
            val bundle = Bundle()
            bundle.putString("biller_id", billerListModel.blr_id)
            bundle.putString("biller_name", billerListModel.blr_name)
            bundle.putString("op_id", billerListModel.op_id)
            val `in` = Intent(this@BbpsBillerListActivity, BbpsRechargeActivity::class.java)
            `in`.putExtras(bundle)
            startActivity(`in`)
        }
    }

    /**
     * Does nothing until billerListAdapter is set by a successful load. Empty text matches every
     * biller, so clearing the search shows the full list again.
     */
    fun filter(text: String){
        val filteredlist=ArrayList<BillerListModel>()
        for ( item in billerListModelArrayList) {
            // Substring match that ignores case: "ele" matches both "Electricity Board" and
            // "Telecom".
            if(item.blr_name.contains(text, ignoreCase = true)){
                filteredlist.add(item)
            }
        }
        if (::billerListAdapter.isInitialized) billerListAdapter.updateList(filteredlist)
    }

}
