/*
 * Lists the user's own fund requests for a date range. Each result row is parsed as
 * FundRequestModel and shown as six lines, ending with its status.
 */
package com.obrirel.tiktik.reports.recharge_reports

import com.obrirel.tiktik.model.FundRequestModel

/** The fund requests the user made between two dates (FUND_MYREQUEST), with their status. */
class FundRequestReportActivity : DateReportActivity<FundRequestModel>(FundRequestModel::class.java) {
    private val FUND_MYREQUEST = "FUND_MYREQUEST"
    override val reportTitle = "Fund Request Report"
    /**
     * An answer is only taken into the list when its flag is in this list.
     */
    override val flags = listOf(FUND_MYREQUEST)

    override fun report(fromDate: String, toDate: String) {
        apiCalls(FUND_MYREQUEST)?.myFundRequests(userModel.cus_id, fromDate, toDate)
    }

    /**
     * The first line joins pay mode and bank with one space, so "Cash" and "Main Branch" give
     * "Cash Main Branch".
     */
    override fun lines(model: FundRequestModel) = listOf(
        model.pay_mode + " " + model.bank, model.date, "₹ " + model.amount,
        "Request Id: " + model.req_id, "Reference No: " + model.ref_no, "Status: " + model.status
    )
}
