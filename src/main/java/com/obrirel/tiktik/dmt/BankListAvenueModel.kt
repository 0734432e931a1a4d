/*
 * Holds one bank's identifiers and transfer-permission flags, each kept as a String.
 */
package com.obrirel.tiktik.dmt

data class BankListAvenueModel(
    val bankid: String,
    val bankName: String,
    val bankCode: String,
    val accountVerificationAllowed: String,
    val impsAllowed: String,
    val neftAllowed: String
)
