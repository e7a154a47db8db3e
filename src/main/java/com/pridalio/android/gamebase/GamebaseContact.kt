/*
 * Builds and opens the customer-centre URL. onLaunchingInfoUpdate keeps the launching csUrl and
 * matches csType to a ContactUrlType by name, ignoring case. requestContactURL uses that type to
 * choose a path. For GAMEBASE or TOAST with a logged-in user, it first issues a short-term ticket
 * over the websocket inside GamebaseScope. Otherwise it builds the URL at once. openContact takes
 * the resulting URL and shows it in the SDK web view on the UI thread.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.net.Uri
import com.pridalio.android.gamebase.auth.request.coerceExpiresIn
import com.pridalio.android.gamebase.auth.shortterm.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.util.GamebaseScope
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoListener

/**
 * The contact (customer centre) page. Its URL is the launching info's csUrl with the user id, the
 * user name and, for the Gamebase-provided centre (GAMEBASE, TOAST), a short-term ticket added.
 */
class GamebaseContact(private val webSocket: GamebaseWebSocketManager) : LaunchingInfoListener() {
    private var csUrl: String? = null
    private var urlType = ContactUrlType.NONE

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo?) {
        csUrl = launchingInfo?.csUrl
        // A missing or empty URL gives NONE. A URL whose csType is null or matches no enum name
        // gives NOT_DEFINED. Example: "gamebase" matches GAMEBASE.
        urlType = when {
            csUrl.isNullOrEmpty() -> ContactUrlType.NONE
            else -> ContactUrlType.values().firstOrNull { it.name.equals(launchingInfo?.csType, true) }
                ?: ContactUrlType.NOT_DEFINED
        }
    }

    /**
     * The contact URL. For the Gamebase-provided centre and a logged-in user, a ticket is issued
     * first; a failed issue is the error.
     */
    fun requestContactURL(configuration: ContactConfiguration, callback: GamebaseDataCallback<String>) {
        val userId = Gamebase.getUserID()
        // Other types, and users without an id, skip the ticket; their URL is built and delivered
        // synchronously on the caller's thread.
        if ((urlType != ContactUrlType.GAMEBASE && urlType != ContactUrlType.TOAST) || userId.isNullOrEmpty()) {
            val (url, exception) = contactUrl(configuration, null)
            callback.onCallback(url, exception)
            return
        }

        GamebaseScope.launch("GamebaseContact.requestContactURL") {
            // The ticket is tied to this user and the "openContact" purpose; DEFAULT_EXPIRES_IN is
            // passed through coerceExpiresIn first.
            val requestInfo = ShortTermsTicketRequestInfo(userId, PURPOSE, coerceExpiresIn(DEFAULT_EXPIRES_IN))
            val (ticket, exception) = suspendIssueShortTermTicket(webSocket, requestInfo)
            // An empty ticket with no exception still counts as a failure, reported with code 3999
            // in this class's domain.
            if (exception != null || ticket.isNullOrEmpty()) {
                callback.onCallback(null, exception ?: GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "empty ticket"))
            } else {
                // Continues through the ticket overload, so the callback is called from inside the
                // launched coroutine.
                requestContactURL(configuration, ShortTermTicketInfoForContact(ticket, PURPOSE, userId), callback)
            }
        }
    }

    fun requestContactURL(
        configuration: ContactConfiguration,
        ticketInfo: ShortTermTicketInfoForContact,
        callback: GamebaseDataCallback<String>
    ) {
        val (url, exception) = contactUrl(configuration, ticketInfo)
        callback.onCallback(url, exception)
    }

    /** Opens the contact page in the web view; callback gets the close result or the URL error. */
    fun openContact(activity: Activity, configuration: ContactConfiguration, callback: GamebaseCallback) {
        // After a ticket request the URL may arrive off the UI thread, so the web view is opened
        // through runOnUiThread; errors go to the callback directly.
        requestContactURL(configuration) { contactUrl, exception ->
            if (exception != null) {
                callback.onCallback(exception)
            } else {
                activity.runOnUiThread {
                    GamebaseCore.WebViewLauncher.openWebViewWithOptions(activity, contactUrl, null, callback, null, null)
                }
            }
        }
    }

    private fun contactUrl(
        configuration: ContactConfiguration,
        ticketInfo: ShortTermTicketInfoForContact?
    ): Pair<String?, GamebaseException?> {
        val url = csUrl
        // Also checked on the ticket path; a missing URL or a NONE type fails with code 7001 and
        // no URL.
        if (urlType == ContactUrlType.NONE || url.isNullOrEmpty()) {
            return null to GamebaseError.newErrorWithAppendMessage(DOMAIN, 7001, "contact URL is not set")
        }
        val builder = Uri.parse(url).buildUpon()
        (ticketInfo?.userId ?: Gamebase.getUserID())?.takeIf { it.isNotEmpty() }?.let {
            builder.appendQueryParameter("userId", it)
        }
        // Example: a csUrl without a query, user u1 and ticket t give
        // "?userId=u1&ticket=t&purpose=openContact", then "&userName=" when a name is set;
        // Uri.Builder encodes each value.
        ticketInfo?.let { builder.appendQueryParameter("ticket", it.ticket).appendQueryParameter("purpose", it.purpose) }
        configuration.userName?.let { builder.appendQueryParameter("userName", it) }
        return builder.build().toString() to null
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseContact"
        private const val PURPOSE = "openContact"
        private const val DEFAULT_EXPIRES_IN = 10
    }
}
