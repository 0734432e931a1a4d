/*
 * Lists the AEPS commission slabs through ListReportActivity. onCreate starts a single request
 * under AEPS_COMMISSION_SLAB, and lines turns each slab into the three text rows shown for it.
 */
package com.obrirel.tiktik.activities_aeps

import android.os.Bundle
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.CommisionSlabModel
import com.obrirel.tiktik.reports.recharge_reports.ListReportActivity
import com.obrirel.tiktik.reports.recharge_reports.commissionOf

/** The AEPS commission slabs: per transaction type and amount range, this user's commission and the TDS. */
class AepsCommissionSlabActivity : ListReportActivity<CommisionSlabModel>(CommisionSlabModel::class.java) {
    private val AEPS_COMMISSION_SLAB = "AEPS_COMMISSION_SLAB"
    override val reportTitle: String get() = getString(R.string.app_name)
    override val flags = listOf(AEPS_COMMISSION_SLAB)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request goes out only when apiCalls returns an instance for this flag.
        apiCalls(AEPS_COMMISSION_SLAB)?.aepsCommissionSlab(userModel.cus_id)
    }

    /**
     * For the aadharpay type the third row is labelled Charge instead of Commission. Its amount is
     * whatever commissionOf gives for this user's cus_type.
     */
    override fun lines(model: CommisionSlabModel) = listOf(
        "${model.type.uppercase()} : \u20B9 ${model.slab}", "TDS : \u20B9 ${model.tds}",
        (if (model.type == "aadharpay") "Charge" else "Commission") + " : \u20B9 ${model.commissionOf(userModel.cus_type)}"
    )
}
