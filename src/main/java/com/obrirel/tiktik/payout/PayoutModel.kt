package com.obrirel.tiktik.payout

/**
 * The bank account on file for AEPS payouts (getPayoutDetails), and one payout made (payoutHistory),
 * which also carries the account it went to. Gson fields named as the JSON keys.
 */
class PayoutModel(
    val aeps_bankAccountName: String,
    val bankName: String,
    val aeps_AccountNumber: String,
    val aeps_bankIfscCode: String,
    val payout_id: String?,
    val type: String?,
    val amount: String?,
    val charge: String?,
    val status: String?,
    val payout_date: String?
)
