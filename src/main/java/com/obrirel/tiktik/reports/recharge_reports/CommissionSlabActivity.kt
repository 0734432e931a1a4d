package com.obrirel.tiktik.reports.recharge_reports

import android.os.Bundle
import com.obrirel.tiktik.model.CommisionSlabModel

/** The recharge commission slabs (COMMISION_REPORT_URL): each operator's commission at every level, the user's own first. */
class CommissionSlabActivity : ListReportActivity<CommisionSlabModel>(CommisionSlabModel::class.java) {
    private val COMMISION_SLAB = "COMMISION_SLAB"
    override val reportTitle = "Commission Slab"
    override val flags = listOf(COMMISION_SLAB)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiCalls(COMMISION_SLAB)?.commisionSlab(userModel.cus_id)
    }

    override fun lines(model: CommisionSlabModel) = listOf(
        model.slab + " (" + model.slab_opcode + ")", model.type, "${model.commissionOf(userModel.cus_type)} %",
        "Retailer: ${model.retailer_comm} %", "Distributor: ${model.distributor_comm} %",
        "Master: ${model.master_comm} %", "TDS: ${model.tds} %"
    )
}

/** The commission of a slab at the user's own level (cus_type), as the commission slab screens show it. */
fun CommisionSlabModel.commissionOf(cusType: String?) = when (cusType) {
    "distributor" -> distributor_comm
    "master" -> master_comm
    else -> retailer_comm
}
