/*
 * Same shape as BannerModel, except the image is held as an Int instead of a String.
 */
package com.obrirel.tiktik.model

data class BannerModelStatic(
    val bid: String,
    val image: Int
)
