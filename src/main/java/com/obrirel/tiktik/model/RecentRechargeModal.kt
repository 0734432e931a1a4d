/*
 * Mutable recharge entry; every field defaults to null, so callers may set any subset.
 */
package com.obrirel.tiktik.model

class RecentRechargeModal(
  var operator_image: String? = null,
    var operator_image_static: Int? = null,
  var amount: String? = null,
  var mobileno: String? = null,
    var operatorname: String? = null,
    var operator: String? = null,
    var qr_opcode: String? = null,
) {

}
