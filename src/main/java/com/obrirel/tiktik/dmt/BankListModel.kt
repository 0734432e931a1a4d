/*
 * Carries one bank's codes, name, serial numbers and transfer flags, all held as Strings.
 */
package com.obrirel.tiktik.dmt

data class BankListModel(
    val account_verification_available: String,
    val bank_code: String,
    val bank_name: String,
    val ifsc_required: String,
    val imps: String,
    val neft: String,
    val sl_no: String,
    val srno: String
)
