/*
 * Carries one customer's identity, contact and address details as eleven read-only, non-null
 * strings.
 */
package com.obrirel.tiktik.model

/**
 * Plain class, so two instances with equal fields still compare unequal.
 */
class KycPersonalModel(
    val cus_adharno: String,
    val cus_email: String,
    val cus_panno: String,
    val cus_name: String,
    val cus_dob: String,
    val cus_address: String,
    val cus_pincode: String,
    val cus_city: String,
    val cus_state: String,
    val cus_country: String,
    val cus_mobile: String
)
