/*
 * Holds a balance, count and type, all as Strings rather than numbers.
 */
package com.obrirel.tiktik.model

data class UserDayBookModel(
    val bal: String,
    val cnt: String,
    val type: String
)
