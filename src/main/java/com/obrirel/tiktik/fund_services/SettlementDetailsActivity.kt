/*
 * Shows the details of a single settlement, namely its amount, date, UTR number, bank and account
 * holder. All of these come from the SettlementModalTwo passed in the starting intent, and no
 * network call is made. The back icon in the custom toolbar only calls onBackPressed.
 */
package com.obrirel.tiktik.fund_services

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.SettlementAdapterTwo
import com.obrirel.tiktik.model.SettlementModalTwo
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs

import java.util.ArrayList

class SettlementDetailsActivity : AppCompatActivity() {
    private val SETTLEMENT_DETAIL: String = "SETTLEMENT_DETAIL"
    var modelArrayList: ArrayList<SettlementModalTwo> = ArrayList<SettlementModalTwo>()
    lateinit var settlementTxnAdapter: SettlementAdapterTwo
    lateinit var settlementModel: SettlementModalTwo
    lateinit var userModel: UserModel
    var deviceId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement_details)
        // The pay_req_id extra is only logged and is not used anywhere else in this screen.
        Log.d("TAG", "onCreate: ${intent.getStringExtra("pay_req_id")}")
        findViewById<Toolbar>(R.id.custToolbar).let { toolbar ->
            toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
                onBackPressed()
            }
        }
        val gson = Gson()
        userModel = gson.fromJson(
            AppPrefs.getStringPref(
                "userModel",
                this
            ), UserModel::class.java
        )
        val bundle = intent.extras
        if (bundle != null) {
            // The caller must put a SettlementModalTwo under "Settlement". A value of another type
            // fails this cast, and with no extras the lateinit is never set, so the reads below
            // throw.
            settlementModel = bundle.getSerializable("Settlement") as SettlementModalTwo
        }

        // txn_dbdt is shown as the amount, with the rupee sign added in front.
        findViewById<TextView>(R.id.tvAmount).text = "₹ " + settlementModel.txn_dbdt
        findViewById<TextView>(R.id.tvDate).text = settlementModel.txn_date
        findViewById<TextView>(R.id.tvUtrNo).text = "UTR: " + settlementModel.UTRNUMBER
        findViewById<TextView>(R.id.tvBankName).text = settlementModel.bankName
        findViewById<TextView>(R.id.tvName).text = settlementModel.accountHolderName
    }
}
