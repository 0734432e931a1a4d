/*
 * Holds one distributor's id, name, mobile and clbal as strings.
 */
package com.obrirel.tiktik.users

class DistributorModel(
    val cus_id:String,
    val cus_name:String,
    val cus_mobile:String,
    val clbal:String
) {
}
