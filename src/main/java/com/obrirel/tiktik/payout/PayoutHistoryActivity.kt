package com.obrirel.tiktik.payout

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_funds_report.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The AEPS payouts the user made between two dates (AEPSPAYOUT_HISTORY). */
class PayoutHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val PAYOUT_HISTORY = "PAYOUT_HISTORY"
    lateinit var userModel: UserModel
    private val payoutList = arrayListOf<PayoutModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funds_report)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = "Payout History"
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val currentDate = SimpleDateFormat("dd/MM/yyyy").format(Date())
        tvSelectFromDate.text = currentDate
        tvSelectToDate.text = currentDate
        tvSelectFromDate.setOnClickListener { datePicker(tvSelectFromDate) }
        tvSelectToDate.setOnClickListener { datePicker(tvSelectToDate) }
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = PayoutHistoryAdapter(payoutList)
        btnGo.setOnClickListener { payoutHistory() }
        payoutHistory()
    }

    fun datePicker(field: TextView) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
            field.text = "$dayOfMonth/${monthOfYear + 1}/$year"
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun payoutHistory() {
        val fromDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", tvSelectFromDate.text.toString())
        val toDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", tvSelectToDate.text.toString())
        if (fromDate == null || toDate == null || toDate < fromDate) {
            AppCommonMethods.onSNACK(rl_main, "Invalid date")
            return
        }
        payoutList.clear()
        rvReport.adapter!!.notifyDataSetChanged()
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            AppApiCalls(this, PAYOUT_HISTORY, this).payoutHistory(userModel.cus_id, fromDate, toDate)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == PAYOUT_HISTORY) {
            Log.e(PAYOUT_HISTORY, result)
            progress_bar.visibility = View.GONE
            val resObj = JSONObject(result)
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    payoutList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), PayoutModel::class.java))
                }
                rvReport.adapter!!.notifyDataSetChanged()
            } else {
                toast(resObj.getString("message"))
            }
        }
    }

    class PayoutHistoryAdapter(private val list: List<PayoutModel>) : RecyclerView.Adapter<PayoutHistoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_funds_report, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.tvTitle.text = "${model.type}: ${model.status}"
            holder.tvDetails.text = "${model.bankName} ${model.aeps_AccountNumber}  Charge: ₹ ${model.charge}"
            holder.tvDate.text = model.payout_date
            holder.tvAmount.text = "₹ ${model.amount}"
        }

        override fun getItemCount() = list.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            val tvDetails: TextView = itemView.findViewById(R.id.tvDetails)
            val tvDate: TextView = itemView.findViewById(R.id.tvDate)
            val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        }
    }
}
