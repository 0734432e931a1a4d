/*
 * Holds one scheme record as four strings; the update time stays text.
 */
package com.obrirel.tiktik.model

/**
 * Plain class, so comparison is by reference.
 */
class PackageModel(
    val scheme_id: String,
    val scheme_name: String,
    val scheme_status: String,
    val updated_datetime: String
)
