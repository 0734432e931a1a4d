/*
 * Loads the DMT commission slabs through the shared list report base. It requests them by the
 * user's cus_id after super.onCreate has run, and turns each slab into text lines for its row.
 */
package com.obrirel.tiktik.dmt

import android.os.Bundle
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.CommisionSlabModel
import com.obrirel.tiktik.reports.recharge_reports.ListReportActivity
import com.obrirel.tiktik.reports.recharge_reports.commissionOf

/** The DMT commission slabs (DMT_COMMISIONSLAB_URL): per amount slab, the flat commission at every level, the user's own first. */
class DmtCommissionSlabActivity : ListReportActivity<CommisionSlabModel>(CommisionSlabModel::class.java) {
    private val DMT_COMMISION_SLAB = "DMT_COMMISION_SLAB"
    override val reportTitle = "DMT Commission Slab"
    override val flags = listOf(DMT_COMMISION_SLAB)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiCalls(DMT_COMMISION_SLAB)?.dmtCommissionSlab(userModel.cus_id)
    }

    /**
     * The third entry is the commission for the user's own cus_type, as commissionOf picks it; the
     * four after it list every level and then TDS.
     */
    override fun lines(model: CommisionSlabModel): List<String> {
        val rupee = getString(R.string.Rupee)
        return listOf(
            "$rupee ${model.slab}", model.type, "$rupee ${model.commissionOf(userModel.cus_type)}",
            "Retailer: $rupee ${model.retailer_comm}", "Distributor: $rupee ${model.distributor_comm}",
            "Master: $rupee ${model.master_comm}", "TDS: $rupee ${model.tds}"
        )
    }
}
