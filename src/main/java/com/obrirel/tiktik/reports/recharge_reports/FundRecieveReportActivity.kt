/*
 * Lists wallet credits for a date range. Each result row is parsed as LedgerReportModel and shown
 * as the five lines built below.
 */
package com.obrirel.tiktik.reports.recharge_reports

import com.obrirel.tiktik.model.LedgerReportModel

/** The funds credited to the wallet between two dates (FUND_CREDIT). */
class FundRecieveReportActivity : DateReportActivity<LedgerReportModel>(LedgerReportModel::class.java) {
    private val FUND_CREDIT = "FUND_CREDIT"
    override val reportTitle = "Fund Received Report"
    /**
     * The base handler drops answers with any other flag, so this matches the string given to
     * apiCalls.
     */
    override val flags = listOf(FUND_CREDIT)

    override fun report(fromDate: String, toDate: String) {
        apiCalls(FUND_CREDIT)?.fundCreditReport(userModel.cus_id, fromDate, toDate)
    }

    /**
     * Sets the order of each row: comment, date, amount, Txn Id, closing balance. Unlike
     * LedgerReportActivity, the amount gets no + or - sign.
     */
    override fun lines(model: LedgerReportModel) = listOf(
        model.comment, model.date, "₹ " + model.amount,
        "Txn Id: " + model.ledger_id, "Closing Balance: ₹ " + model.clbal
    )
}
