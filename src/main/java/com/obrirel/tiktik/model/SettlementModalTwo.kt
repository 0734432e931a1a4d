/*
 * Immutable settlement transaction record of twenty non-null strings. Being a data class gives it
 * value equality, hashCode and copy, and Serializable allows standard Java serialization of the
 * whole object.
 */
package com.obrirel.tiktik.model

import java.io.Serializable

data class SettlementModalTwo(
    val txn_id: String,
    val qrcus_id: String,
    val accountHolderName: String,
    val payer_name: String,
    val upi_id: String,
    val URN: String,
    val pay_req_id: String,
    val bankAccount: String,
    val txn_opbal: String,
    val txn_crdt: String,
    val txn_dbdt: String,
    val txn_clbal: String,
    val cus_name: String,
    val shop_name: String,
    val qr_txn_type: String,
    val qr_txn_comment: String,
    val txn_date: String ,
    val UTRNUMBER: String ,
    val bankName: String ,
    val bankIFSC: String
) : Serializable
