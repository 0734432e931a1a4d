/*
 * Holds three strings for a detail page: about, scanToPay and service.
 */
package com.obrirel.tiktik.model

data class DetailPageModel(
    val about: String,
    val scanToPay: String,
    val service: String
)
