/*
 * Lists the disputes raised between the chosen dates. DateReportActivity supplies the date bar and
 * calls report, ListReportActivity parses each answer, and the rows are drawn by
 * DisputeHistoryAdapter rather than by lines.
 */
package com.obrirel.tiktik.reports.recharge_reports

import com.obrirel.tiktik.adapters_recyclerview.DisputeHistoryAdapter
import com.obrirel.tiktik.model.DisputeHistoryModel

/** The disputes raised between two dates (DISSPUTE_HISTORY), shown by DisputeHistoryAdapter. */
class DisputeReportHistoryActivity : DateReportActivity<DisputeHistoryModel>(DisputeHistoryModel::class.java) {
    private val DISPUTE_HISTORY = "DISPUTE_HISTORY"
    override val reportTitle = "Dispute History"
    /**
     * The base handler ignores answers whose flag is not in this list, so it must be the same
     * string passed to apiCalls.
     */
    override val flags = listOf(DISPUTE_HISTORY)

    /**
     * The base handler clears and refills this same list, so the adapter shows each answer once
     * notifyDataSetChanged runs.
     */
    override fun adapter() = DisputeHistoryAdapter(this, reportModelArrayList)

    /**
     * First runs from onCreate with today as both ends, then on each valid Go.
     */
    override fun report(fromDate: String, toDate: String) {
        apiCalls(DISPUTE_HISTORY)?.disputeHistory(userModel.cus_id, fromDate, toDate)
    }
}
