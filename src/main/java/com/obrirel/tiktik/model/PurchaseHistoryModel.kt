/*
 * Holds one purchase record as nine read-only strings, copied in the init block from constructor
 * parameters of the same names. Amount, quantity and the dates stay plain text; nothing here
 * parses or checks them.
 */
package com.obrirel.tiktik.model

class PurchaseHistoryModel(
    product_name: String,
    product_image: String,
    product_description: String,
    purchase_date: String,
    purchase_status: String,
    delivery_date: String,
    delivery_address: String,
    amount: String,
    quantity: String
) {
    val product_name: String
    val product_image: String
    val product_description: String
    val purchase_date: String
    val purchase_status: String
    val delivery_date: String
    val delivery_address: String
    val amount: String
    val quantity: String

    /**
     * Each parameter shadows the property of the same name, so the this. prefix is what makes
     * these lines assign the properties rather than the parameters.
     */
    init {
        this.product_name = product_name
        this.product_image = product_image
        this.product_description = product_description
        this.purchase_date = purchase_date
        this.purchase_status = purchase_status
        this.delivery_date = delivery_date
        this.delivery_address = delivery_address
        this.amount = amount
        this.quantity = quantity
    }
}
