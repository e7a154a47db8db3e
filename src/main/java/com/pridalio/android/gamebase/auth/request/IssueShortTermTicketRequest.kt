/*
 * Builds the auth issueShortTermTicket request. userId goes in as a parameter, and purpose and a
 * clamped lifetime go into the payload.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.websocket.SocketRequest

/**
 * Bounds for coerceExpiresIn; for example, 0 becomes 1, 90 becomes 60, and 30 stays 30.
 */
private const val MIN_EXPIRES_IN = 1
private const val MAX_EXPIRES_IN = 60

/** The ticket lifetime in minutes, kept within the range the server accepts. */
fun coerceExpiresIn(expiresIn: Int): Int = expiresIn.coerceIn(MIN_EXPIRES_IN, MAX_EXPIRES_IN)

/**
 * Asks for a short-term ticket for the user; sent with the access token, or without one. The reply
 * carries the ticket in its top-level "ticket".
 */
class IssueShortTermTicketRequest(
    info: ShortTermsTicketRequestInfo,
    accessToken: String?,
    serverApiVersion: String?,
    appId: String?
) : SocketRequest(PRODUCT_ID, API_ID, serverApiVersion, appId, accessToken, REQUEST_TYPE) {
    init {
        // userId goes in the parameters, while purpose and expiresIn go in the payload; the access
        // token, possibly null, was already given to the base constructor.
        putParameter("userId", info.userId)
        putPayload("purpose", info.purpose)
        putPayload("expiresIn", coerceExpiresIn(info.expiresIn))
    }

    companion object {
        const val PRODUCT_ID = "auth"
        const val API_ID = "issueShortTermTicket"
        const val REQUEST_TYPE = 0
    }
}
