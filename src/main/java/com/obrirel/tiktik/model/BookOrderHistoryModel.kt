/*
 * Holds one book order record: customer id, description, image, status, and order and delivery
 * dates, all as strings.
 */
package com.obrirel.tiktik.model

data class BookOrderHistoryModel(
    val bookNotificationOrderId: String,
    val cus_id: String,
    val description: String,
    val order_date: String,
    val order_image: String,
    val order_satus: String,
    val delivery_date: String
)
