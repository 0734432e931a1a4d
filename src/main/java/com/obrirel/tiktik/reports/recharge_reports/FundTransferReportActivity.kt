/*
 * Lists the wallet transfers made in a date range. Gson fills the nested FundTransferModel from
 * each result object by field name, and lines turns each into four text lines.
 */
package com.obrirel.tiktik.reports.recharge_reports

/** The wallet transfers the user made between two dates (FUND_DEBIT). */
class FundTransferReportActivity : DateReportActivity<FundTransferReportActivity.FundTransferModel>(FundTransferModel::class.java) {
    private val FUND_DEBIT_REPORT = "FUND_DEBIT_REPORT"
    override val reportTitle = "Fund Transfer Report"
    /**
     * The base listener compares the answer's flag with this list, so the string sent in report
     * and the one here must agree.
     */
    override val flags = listOf(FUND_DEBIT_REPORT)

    override fun report(fromDate: String, toDate: String) {
        // Runs first with today's dates from onCreate, then on each valid Go; when offline,
        // apiCalls gives null and nothing is sent.
        apiCalls(FUND_DEBIT_REPORT)?.fundDebitReport(userModel.cus_id, fromDate, toDate)
    }

    /**
     * The first line shows the receiver as "name (mobile)". The last line puts Txn Id and balance
     * together, separated by two spaces.
     */
    override fun lines(model: FundTransferModel) = listOf(
        "${model.cus_name} (${model.cus_mobile})", model.date, "₹ ${model.amount}",
        "Txn Id: ${model.transfer_id}  Balance: ₹ ${model.clbal}"
    )

    /** One wallet transfer made to another user (viewdebitwallet). */
    class FundTransferModel(val transfer_id: String, val cus_name: String, val cus_mobile: String, val amount: String, val clbal: String, val date: String)
}
