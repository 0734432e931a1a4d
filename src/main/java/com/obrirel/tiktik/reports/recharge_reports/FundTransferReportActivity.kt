package com.obrirel.tiktik.reports.recharge_reports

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

/** The wallet transfers the user made between two dates (FUND_DEBIT). */
class FundTransferReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val FUND_DEBIT_REPORT = "FUND_DEBIT_REPORT"
    lateinit var userModel: UserModel
    private val transferList = arrayListOf<FundTransferModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funds_report)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        toolbar.findViewById<TextView>(R.id.Toolbar_title).text = "Fund Transfer Report"
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val currentDate = SimpleDateFormat("dd/MM/yyyy").format(Date())
        tvSelectFromDate.text = currentDate
        tvSelectToDate.text = currentDate
        tvSelectFromDate.setOnClickListener { datePicker(tvSelectFromDate) }
        tvSelectToDate.setOnClickListener { datePicker(tvSelectToDate) }
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = FundTransferAdapter(transferList)
        btnGo.setOnClickListener { fundTransferReport() }
        fundTransferReport()
    }

    fun datePicker(field: TextView) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
            field.text = "$dayOfMonth/${monthOfYear + 1}/$year"
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun fundTransferReport() {
        val fromDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", tvSelectFromDate.text.toString())
        val toDate = AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", tvSelectToDate.text.toString())
        if (fromDate == null || toDate == null || toDate < fromDate) {
            AppCommonMethods.onSNACK(rl_main, "Invalid date")
            return
        }
        transferList.clear()
        rvReport.adapter!!.notifyDataSetChanged()
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            AppApiCalls(this, FUND_DEBIT_REPORT, this).fundDebitReport(userModel.cus_id, fromDate, toDate)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == FUND_DEBIT_REPORT) {
            Log.e(FUND_DEBIT_REPORT, result)
            progress_bar.visibility = View.GONE
            val resObj = JSONObject(result)
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    transferList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), FundTransferModel::class.java))
                }
                rvReport.adapter!!.notifyDataSetChanged()
            } else {
                toast(resObj.getString("message"))
            }
        }
    }

    /** One wallet transfer made to another user (viewdebitwallet). */
    class FundTransferModel(val transfer_id: String, val cus_name: String, val cus_mobile: String, val amount: String, val clbal: String, val date: String)

    class FundTransferAdapter(private val list: List<FundTransferModel>) : RecyclerView.Adapter<FundTransferAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_funds_report, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.tvTitle.text = "${model.cus_name} (${model.cus_mobile})"
            holder.tvDetails.text = "Txn Id: ${model.transfer_id}  Balance: ₹ ${model.clbal}"
            holder.tvDate.text = model.date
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
