package com.obrirel.tiktik.dmt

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
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/** The distributor's DMT commission slabs: per amount slab, what the retailer, distributor and master earn. */
class DmtCommissionSlabActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    private val DMT_COMMISSION_SLAB = "DMT_COMMISSION_SLAB"
    private val slabList = ArrayList<CommisionSlabModel>()
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_commission_slab)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val rvCommissionSlab = findViewById<RecyclerView>(R.id.rvCommissionSlab)
        rvCommissionSlab.layoutManager = LinearLayoutManager(this)
        rvCommissionSlab.adapter = SlabAdapter(slabList)

        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, DMT_COMMISSION_SLAB, this).dmtCommissionSlab(userModel.cus_id)
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == DMT_COMMISSION_SLAB) {
            Log.e(DMT_COMMISSION_SLAB, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val jsonObject = JSONObject(result)
            if (jsonObject.getString("status").contains("true")) {
                slabList.clear()
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    slabList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), CommisionSlabModel::class.java))
                }
                findViewById<RecyclerView>(R.id.rvCommissionSlab).adapter!!.notifyDataSetChanged()
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }

    private class SlabAdapter(private val list: List<CommisionSlabModel>) : RecyclerView.Adapter<SlabAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_commission_slab, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            val rupee = holder.itemView.context.getString(R.string.Rupee)
            holder.tvSlab.text = "$rupee ${model.slab}"
            holder.tvRetailerComm.text = "Retailer: $rupee ${model.retailer_comm}"
            holder.tvDistributorComm.text = "Distributor: $rupee ${model.distributor_comm}"
            holder.tvMasterComm.text = "Master: $rupee ${model.master_comm}"
            holder.tvTds.text = "TDS: $rupee ${model.tds}"
        }

        override fun getItemCount(): Int = list.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvSlab: TextView = itemView.findViewById(R.id.tvSlab)
            val tvRetailerComm: TextView = itemView.findViewById(R.id.tvRetailerComm)
            val tvDistributorComm: TextView = itemView.findViewById(R.id.tvDistributorComm)
            val tvMasterComm: TextView = itemView.findViewById(R.id.tvMasterComm)
            val tvTds: TextView = itemView.findViewById(R.id.tvTds)
        }
    }
}
