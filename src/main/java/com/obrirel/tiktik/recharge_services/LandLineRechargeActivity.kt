package com.obrirel.tiktik.recharge_services

import com.obrirel.tiktik.R
import com.obrirel.tiktik.network_calls.AppApiCalls
import org.json.JSONObject

/**
 * Landline bill: operator, landline number, amount, then confirm → PIN (CONFIRMPIN_API) →
 * CHECKSAMERECHARGE_API → RECHARGE_API (billPay), each step on the previous one's answer.
 */
class LandLineRechargeActivity : OperatorRechargeActivity(R.layout.activity_land_line_recharge, "landline", R.id.etLandlineNumber, "Invalid Number") {

    override fun recharge(calls: AppApiCalls) {
        calls.billPay(userModel.cus_id, text(R.id.etLandlineNumber), text(R.id.etAmount), operator_code, userModel.cus_type, "", "", "")
    }

    override fun recharged(result: JSONObject) {
        val paid = result.getJSONObject("result").getString("status") != "FAILED"
        showResultDialog(if (paid) "Request Status" else "Attention!", result.getString("mess"), paid)
    }
}
