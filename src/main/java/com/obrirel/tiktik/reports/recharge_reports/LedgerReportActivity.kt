/*
 * Lists the wallet's ledger for a date range, one LedgerReportModel per result row, drawn as six
 * lines with a signed amount.
 */
package com.obrirel.tiktik.reports.recharge_reports

import com.obrirel.tiktik.model.LedgerReportModel

/** The wallet's ledger between two dates (LEDGER_REPORT): every credit and debit with its balances. */
class LedgerReportActivity : DateReportActivity<LedgerReportModel>(LedgerReportModel::class.java) {
    private val LEDGER_REPORT = "LEDGER_REPORT"
    override val reportTitle = "Ledger Report"
    /**
     * Only answers carrying this flag refill the list.
     */
    override val flags = listOf(LEDGER_REPORT)

    override fun report(fromDate: String, toDate: String) {
        apiCalls(LEDGER_REPORT)?.ledgerReport(userModel.cus_id, fromDate, toDate)
    }

    /**
     * Only a type of exactly "debit" gets "- ₹ ". Any other value, such as "Debit" or a missing
     * type, is shown with "+ ₹ ".
     */
    override fun lines(model: LedgerReportModel) = listOf(
        model.comment, model.date, (if (model.type == "debit") "- ₹ " else "+ ₹ ") + model.amount,
        "Txn Id: " + model.ledger_id, "Opening Balance: ₹ " + model.opbal, "Closing Balance: ₹ " + model.clbal
    )
}
