/*
 * Immutable pair of a bid and an image reference held as a String.
 */
package com.obrirel.tiktik.model

data class BannerModel(
    val bid: String,
    val image: String
)
