package com.obrirel.tiktik.dmt

/**
 * One money transfer as the DMT history answer gives it; amounts, balances and commissions are
 * numeric strings.
 */
data class DmtHistoryModel(
    val dmt_trnx_id: String?,
    val dmt_trnx_date: String?,
    val charge: String?,
    val txn_clbal: String?,
    val txn_opbal: String?,
    val imps_ref_no: String?,
    val bene_name: String?,
    val status: String?,
    val amount: String?,
    val account_num: String?,
    val bank_name: String?,
    val bene_code: String?,
    val distributor_commission: String?,
    val master_commission: String?,
    val retailer_commission: String?,
    val mobile_no: String?,
    val tds: String?,
    val ifsc: String?,
    val trans_id: String?
)
