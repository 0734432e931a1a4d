/*
 * Holds one product offer; prices, stock counts and the added date stay unparsed strings.
 */
package com.obrirel.tiktik.model

/**
 * Data class: equality, hashing and copy use all nine fields.
 */
data class OffersModule(
    val offer_id: String,
    val product_name: String,
    val product_description: String,
    val product_amount: String,
    val product_image: String,
    val product_offer_amount: String,
    val stock: String,
    val offer_added_date: String,
    val available_quantity: String
)
