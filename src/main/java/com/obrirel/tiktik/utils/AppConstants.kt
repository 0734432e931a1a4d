/*
 * Two string constants, reached through the interface's companion object.
 */
package com.obrirel.tiktik.utils

interface AppConstants {
    companion object {
        const val BOOK_ORDER = "BOOK_ORDER"
        const val KYC_STATUS = "KYC_STATUS"
    }
}
