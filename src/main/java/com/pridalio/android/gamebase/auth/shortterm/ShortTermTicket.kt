/*
 * Issues short-term tickets as suspend calls. Both public functions end in issueShortTermTicket,
 * which wraps the callback-based webSocket.request in suspendCancellableCoroutine and resumes it
 * once with a (ticket, error) pair. Only the logged-in variant reads the saved access token, and
 * it sends nothing when that token is null or empty.
 */
package com.pridalio.android.gamebase.auth.shortterm

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.auth.AuthErrors
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

private const val DOMAIN = "com.pridalio.android.gamebase.auth.shortterm"

/**
 * Issues a short-term ticket for the logged-in user: (ticket, null), or (null, error). Not logged
 * in gives error 2.
 */
suspend fun suspendIssueShortTermTicket(
    webSocket: GamebaseWebSocketManager,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    val accessToken = GamebaseCore.AuthHelper.getAccessToken()
    // This check runs before any request is built, so a logged-out caller gets the error at once.
    // The appended text names the call, giving "Not logged in. issueShortTermTicket".
    if (accessToken.isNullOrEmpty()) {
        return null to GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, "issueShortTermTicket")
    }
    return issueShortTermTicket(webSocket, requestInfo, accessToken)
}

/** Issues a short-term ticket without the access token. */
suspend fun suspendIssueShortTermTicketWithoutLogin(
    webSocket: GamebaseWebSocketManager,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> = issueShortTermTicket(webSocket, requestInfo, null)

private suspend fun issueShortTermTicket(
    webSocket: GamebaseWebSocketManager,
    requestInfo: ShortTermsTicketRequestInfo,
    accessToken: String?
): Pair<String?, GamebaseException?> = suspendCancellableCoroutine { continuation ->
    val systemInfo = GamebaseSystemInfo.getInstance()
    val request = IssueShortTermTicketRequest(requestInfo, accessToken, systemInfo.serverApiVersion, systemInfo.appId)
    webSocket.request(request) { _, response, exception ->
        val result: Pair<String?, GamebaseException?> = when {
            // Cases are checked in order: a transport exception first, then a missing response
            // (3999), then a failed response mapped by AuthErrors. A success with no ticket field
            // gives (null, null), because optString falls back to null.
            exception != null -> null to exception
            response == null -> null to GamebaseError.newError(DOMAIN, 3999)
            !response.isSuccessful -> null to AuthErrors.createError(DOMAIN, IssueShortTermTicketRequest.API_ID, response)
            else -> response.jsonObject.optString("ticket", null) to null
        }
        continuation.resume(result)
    }
}
