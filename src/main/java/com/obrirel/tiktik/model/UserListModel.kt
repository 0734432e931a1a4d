/*
 * Holds a customer record in which only clbal may be null; Serializable lets instances go through
 * Java serialization.
 */
package com.obrirel.tiktik.model

import java.io.Serializable

data class UserListModel (
	val clbal: String?,
	val cus_id: String,
	val cus_mobile: String,
	val cus_name: String,
) : Serializable
