/*
 * Holds one recipient's bank account, contact and status details, all as strings.
 */
package com.obrirel.tiktik.model

import java.io.Serializable

/**
 * Not a data class, so equals compares references.
 */
class BillAvenueRecipientModel(
    val bankAccountNumber: String,
    val bankCode: String,
    val bankName: String,
    val ifsc: String,
    val isVerified: String,
    val mobileNumber: String,
    val recipientId: String,
    val recipientName: String,
    val recipientStatus: String
):Serializable
