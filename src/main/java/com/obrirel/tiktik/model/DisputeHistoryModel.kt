package com.obrirel.tiktik.model

/** One dispute ticket of the dispute history (DISSPUTE_HISTORY), as DisputeHistoryAdapter shows it. */
class DisputeHistoryModel(
    val t_id: String,
    val ticket_date: String,
    val issue: String,
    val message: String,
    val mobileno: String,
    val rec_id: String,
    val dispute_status: String,
    val status: String,
    val cus_name: String
)
