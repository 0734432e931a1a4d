/*
 * Immutable recipient record of account, bank and IFSC details; serializable so a row can be put
 * in a Bundle.
 */
package com.obrirel.tiktik.dmt

import java.io.Serializable

data class RecipientModel(
    val account_no: String,
    val account_name: String,
    val bank_name: String,
    val dmt_bank_id: String,
    val ifsc_code: String
) : Serializable
