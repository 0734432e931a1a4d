/*
 * One biller from the list response, filled by Gson by matching field names.
 */
package com.obrirel.tiktik.activities_bbps.bbps_biller

class BillerListModel(
    val blr_id: String,
    val blr_name: String,
    val op_id: String
)
