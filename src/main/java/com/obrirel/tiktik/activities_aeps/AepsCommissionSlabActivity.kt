package com.obrirel.tiktik.activities_aeps

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.CommisionSlabModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import org.json.JSONObject

/** The AEPS commission slabs: per transaction type and amount range, this user's commission and the TDS. */
class AepsCommissionSlabActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val AEPS_COMMISSION_SLAB = "AEPS_COMMISSION_SLAB"
    private val slabList = ArrayList<CommisionSlabModel>()
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_commission_slab)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val rvCommissionSlab = findViewById<RecyclerView>(R.id.rvCommissionSlab)
        rvCommissionSlab.layoutManager = LinearLayoutManager(this)
        rvCommissionSlab.adapter = SlabAdapter()

        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, AEPS_COMMISSION_SLAB, this).aepsCommissionSlab(userModel.cus_id)
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_COMMISSION_SLAB) {
            Log.e(AEPS_COMMISSION_SLAB, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val resObj = JSONObject(result)
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    slabList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), CommisionSlabModel::class.java))
                }
                findViewById<RecyclerView>(R.id.rvCommissionSlab).adapter!!.notifyDataSetChanged()
            } else {
                Toast.makeText(this, resObj.getString("message"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    inner class SlabAdapter : RecyclerView.Adapter<SlabAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_commission_slab, parent, false))

        override fun getItemCount() = slabList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val slab = slabList[position]
            val commission = when (userModel.cus_type) {
                "distributor" -> slab.distributor_comm
                "master" -> slab.master_comm
                else -> slab.retailer_comm
            }
            holder.tvSlab.text = "${slab.type.uppercase()} : \u20B9 ${slab.slab}"
            holder.tvCommission.text = (if (slab.type == "aadharpay") "Charge" else "Commission") + " : \u20B9 $commission"
            holder.tvTds.text = "TDS : \u20B9 ${slab.tds}"
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvSlab: TextView = itemView.findViewById(R.id.tvSlab)
            val tvCommission: TextView = itemView.findViewById(R.id.tvCommission)
            val tvTds: TextView = itemView.findViewById(R.id.tvTds)
        }
    }
}
