package com.pridalio.android.gamebase.auth.ticket.data

/** What a short-term ticket is asked for: the user, the purpose and the lifetime in minutes. */
data class ShortTermsTicketRequestInfo(
    val userId: String,
    val purpose: String,
    val expiresIn: Int
)
