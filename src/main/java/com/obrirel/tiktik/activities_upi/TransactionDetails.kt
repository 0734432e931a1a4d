package com.obrirel.tiktik.activities_upi

/** A UPI app's answer to a payment request, as AddMoneyActivity reads it from the answer's fields. */
class TransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val approvalRefNo: String?,
    val status: String?,
    val transactionRefId: String?
)
