/*
 * Holds one operator entry as six read-only strings.
 */
package com.obrirel.tiktik.model

/**
 * Equality and hashing use all six fields.
 */
data class OperatorsModel(
    val opcodenew: String,
    val operator_image: String,
    val operatorname: String,
    val opid: String,
    val opsertype: String,
    val qr_opcode: String
)
