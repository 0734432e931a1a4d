/*
 * Holds one settlement transaction as ten non-null Strings, so balances, credits and dates remain
 * unparsed text.
 */
package com.obrirel.tiktik.model

data class SettlementTxnModal (
    val qr_trnx_id: String,
    val payer_name: String,
    val qrcus_id: String,
    val UTRNUMBER: String,
    val upi_id: String,
    val account_no: String,
    val txn_clbal: String,
    val txn_date: String,
    val txn_crdt: String,
    val txn_type: String,
)
