package com.obrirel.tiktik.activities_aeps.aepshistory

/**
 * One AEPS transaction as aeps_history lists it. All values are strings; the amount, opening
 * balance and commissions are numeric text, which the adapter parses (one that is not counts as 0).
 */
class AepsHistoryModel(
    val aeps_id: String,
    val aeps_date_time: String,
    val transactionType: String,
    val transaction_ref_id: String,
    val cus_name: String,
    val status: String,
    val amount: String,
    val aadhar_number: String,
    val aeps_bank_id: String,
    val apiclid: String,
    val device: String,
    val distributor_commission: String,
    val master_commission: String,
    val retailer_commission: String,
    val txn_ip: String,
    val through: String,
    val tds: String,
    val aeps_txn_opbal: String
)
