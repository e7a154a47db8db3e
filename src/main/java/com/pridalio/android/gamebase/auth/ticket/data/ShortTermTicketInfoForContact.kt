package com.pridalio.android.gamebase.auth.ticket.data

/** An issued short-term ticket that goes into the contact URL. */
data class ShortTermTicketInfoForContact(
    val ticket: String,
    val purpose: String,
    val userId: String
)
