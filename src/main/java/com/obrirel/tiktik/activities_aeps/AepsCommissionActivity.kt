package com.obrirel.tiktik.activities_aeps

import com.obrirel.tiktik.activities_aeps.aepshistory.AepsHistoryActivity
import com.obrirel.tiktik.network_calls.AppApiCalls

/**
 * The AEPS commission history: the AEPS history screen asking AEPSCOMMISSION_HISTORY (the same
 * path as AEPS_HISTORY) for the transactions that earned this user a commission.
 */
class AepsCommissionActivity : AepsHistoryActivity() {
    override val screenTitle = "AEPS Commission"

    override fun load(calls: AppApiCalls, fromDate: String, toDate: String) {
        calls.aepsCommissionHistory(userModel.cus_id, fromDate, toDate, userModel.cus_type)
    }
}
