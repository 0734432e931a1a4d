/*
 * Holds one circle's name, status, API source id and source update time, all as strings.
 */
package com.obrirel.tiktik.model

data class CircleModel(
    val circle_id: String,
    val circle_api_source_id: String,
    val circle_name: String,
    val circle_status: String,
    val circle_apisource_update_datetime: String
)
