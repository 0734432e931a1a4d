package com.obrirel.tiktik.reports.recharge_reports

import com.obrirel.tiktik.model.UserDayBookModel

/** The day book: for each kind of balance movement between two dates, its count and total (USER_DAYBOOK). */
class DayBookActivity : DateReportActivity<UserDayBookModel>(UserDayBookModel::class.java) {
    private val USER_DAYBOOK = "USER_DAYBOOK"
    override val reportTitle = "Day Book"
    override val flags = listOf(USER_DAYBOOK)

    override fun report(fromDate: String, toDate: String) {
        apiCalls(USER_DAYBOOK)?.userDayBook(userModel.cus_id, fromDate, toDate)
    }

    override fun lines(model: UserDayBookModel) = listOf(model.type, "", "₹ ${model.bal}", "Transactions: ${model.cnt}")
}
