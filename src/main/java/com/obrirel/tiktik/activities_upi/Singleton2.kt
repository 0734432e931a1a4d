package com.obrirel.tiktik.activities_upi

/** Holds the one listener told of UPI payment outcomes. */
class Singleton2 private constructor() {
    var listener: PaymentStatusListener? = null

    val isListenerRegistered: Boolean
        get() = listener != null

    companion object {
        private val instance = Singleton2()

        fun getInstance(): Singleton2 = instance
    }
}
