package com.obrirel.tiktik.model

/** A wallet movement of the ledger (LEDGER_REPORT) and of the funds received (FUND_CREDIT). */
class LedgerReportModel(
    val ledger_id: String,
    val date: String,
    val type: String,
    val amount: String,
    val opbal: String,
    val clbal: String,
    val comment: String
)

/** A fund request the user made (FUND_MYREQUEST). */
class FundRequestModel(
    val req_id: String,
    val date: String,
    val amount: String,
    val pay_mode: String,
    val bank: String,
    val ref_no: String,
    val status: String
)

/** A recharge of the user or of a user under them (RECHARGE_HISTORY_BY_MOBILE / BY_DATE). */
class RechargeHistoryModel(
    val txn_id: String,
    val reqdate: String,
    val operatorname: String,
    val mobileno: String,
    val amount: String,
    val status: String,
    val cus_name: String
)

/** The commission the user earned on one recharge (COMMISION_REPORT_URL with dates). */
class CommissionReportModel(
    val txn_id: String,
    val reqdate: String,
    val operatorname: String,
    val mobileno: String,
    val amount: String,
    val commission: String,
    val cus_name: String
)

/** One support contact (GET_SUPPORT). */
class SupportModel(
    val supportid: String,
    val name: String,
    val mobile: String,
    val email: String,
    val watsappnum: String
)
