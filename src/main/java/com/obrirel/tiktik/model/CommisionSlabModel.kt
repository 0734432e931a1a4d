/*
 * Holds one recharge commission slab: api, distributor, master and retailer commissions plus tds,
 * all kept as unparsed strings.
 */
package com.obrirel.tiktik.model

data class CommisionSlabModel(
    val added_datetime: String,
    val api_comm: String,
    val commission_scheme_recharge_id: String,
    val distributor_comm: String,
    val master_comm: String,
    val retailer_comm: String,
    val scheme_id: String,
    val slab: String,
    val slab_opcode: String,
    val tds: String,
    val type: String
)
