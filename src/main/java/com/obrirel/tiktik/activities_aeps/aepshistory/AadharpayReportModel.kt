package com.obrirel.tiktik.activities_aeps.aepshistory

/**
 * All values arrive as strings. Amount, opening balance and commissions are parsed when a row is
 * bound; one that is empty or not a number counts as 0.
 */
class AadharpayReportModel(
    val status:String,
    val amount:String,
    val aeps_id:String,
    val aeps_date_time:String,
    val transactionType:String,
    val adhar_txn_clbal:String,
    val adhar_txn_opbal:String,
    val adhar_txn_crdt:String,
    val transaction_ref_id:String,
    val retailer_commission:String,
    val distributor_commission:String,
    val master_commission:String,
    val aadhar_number:String,
    val aeps_bank_id:String,
    val apiclid:String,
    val device:String,
    val txn_ip:String,
    val tds:String,
    val through:String,
    val cus_name:String
)
