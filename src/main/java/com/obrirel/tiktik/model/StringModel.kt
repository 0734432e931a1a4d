/*
 * Wraps a single non-null String, ListName, in a data class.
 */
package com.obrirel.tiktik.model

data class StringModel (
    val ListName: String
)
