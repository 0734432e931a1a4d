package com.obrirel.tiktik.activities_upi

/**
 * Implementers must accept a null TransactionDetails in onTransactionCompleted, since the
 * parameter is nullable and callers may report completion without a parsed result.
 */
interface PaymentStatusListener {
    /**
     * Callback triggered when the transaction completes, with its details.
     */
    fun onTransactionCompleted(transactionDetails: TransactionDetails?)

    /**
     * Callback triggered when payment is successful
     */
    fun onTransactionSuccess()

    /***
     * Callback triggered when payment is submit
     */
    fun onTransactionSubmitted()

    /**
     * Callback triggered when payment failed
     */
    fun onTransactionFailed()

    /**
     * Callback triggered when payment is cancelled by user
     */
    fun onTransactionCancelled()

    /**
     * Callback triggered when no app is found to initiate payment
     */
    fun onAppNotFound()
}
