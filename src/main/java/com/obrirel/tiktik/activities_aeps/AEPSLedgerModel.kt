/*
 * Holds one ledger row as plain strings: the ids, the opening, credit, debit and closing balances,
 * the type, the date, the comment and the customer name.
 */
package com.obrirel.tiktik.activities_aeps

class AEPSLedgerModel(val aeps_txn_id:String, val aeps_txn_agentid:String, val aeps_txn_recrefid:String, val microatm_recrefid:String,
    val aeps_txn_opbal:String, val aeps_txn_crdt:String, val aeps_txn_dbdt:String, val aeps_txn_clbal:String, val aeps_txn_type:String,
    val aeps_txn_date:String, val aeps_txn_comment:String, val cus_name:String) {
}
