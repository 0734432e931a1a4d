/*
 * Pairs a state name with its id, both non-null Strings.
 */
package com.obrirel.tiktik.model

data class StateModel (
	val state: String,
	val stateId: String
)
