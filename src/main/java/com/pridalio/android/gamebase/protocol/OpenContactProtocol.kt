/*
 * Handles a custom-scheme URL from a WebView by issuing a short-term ticket for a user, asking the
 * contact module for a contact URL with that ticket, and opening the result as the query's type
 * says: in the same view, in a new web view or in an external browser. Query values are read raw
 * by getQueryParameter; fallbackUrl and userName are decoded afterwards. Missing inputs, a missing
 * login or user ID, and a failed ticket or URL request are each logged, reported and routed to
 * openFallback, which tries fallbackUrl and then the launching csUrl. The requests run in
 * GamebaseScope, so shouldHandleCustomScheme returns at once, and every page action is posted to
 * the UI thread.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.auth.request.coerceExpiresIn
import com.pridalio.android.gamebase.auth.shortterm.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.auth.shortterm.suspendIssueShortTermTicketWithoutLogin
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.isError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.GamebaseScope
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.sendInternalReport
import org.json.JSONObject
import java.net.URI

/**
 * requiredLoginForTicket decides both whether a logged-in user ID is demanded before any request
 * and which ticket-issuing call is made.
 */
class OpenContactProtocol(
    private val requiredLoginForTicket: Boolean
) : CustomSchemeProtocol {
    /**
     * Defaults to requiring a login; createFromParcel also falls back to this when no bundle was
     * written.
     */
    constructor() : this(true)

    /**
     * Returns true on every path, so the WebView never loads the scheme URL itself, even when only
     * a fallback or nothing opens.
     */
    override fun shouldHandleCustomScheme(
        activity: Activity?,
        view: WebView?,
        scheme: String?
    ): Boolean {
        // No fallback is tried here, because every page action needs both an activity and a view.
        if (activity == null || view == null) {
            val reason = "'activity' or 'view' is empty."
            Logger.w("OpenContactProtocol", reason)
            sendInternalReport(
                "OpenContactProtocol.shouldHandleCustomScheme",
                reason
            )
            return true
        }

        if (scheme.isNullOrEmpty()) {
            val reason = "'scheme' or 'defaultCsUrl' is empty."
            Logger.w("OpenContactProtocol", reason)
            sendInternalReport("OpenContactProtocol.shouldHandleCustomScheme",
                reason
            )

            // With no scheme there is neither a type nor a fallbackUrl, so openFallback loads the
            // launching csUrl in the current view, if there is one.
            openFallback(
                "OpenContactProtocol.shouldHandleCustomScheme",
                activity,
                view,
                null,
                null
            )
            return true
        }

        // placeHolder attaches the raw scheme to every later report so failures can be tied to the
        // request.
        val placeHolder = JSONObject().put("scheme", scheme)
        // The value must match an enum constant name exactly: type=openbrowser selects
        // openbrowser, while type=OpenBrowser makes valueOf throw and yields loadurl, as a missing
        // type or an unparsable URI does.
        val type = try {
            getQueryParameter(scheme, KEY_TYPE)?.let { OpenContactSchemeType.valueOf(it) }
                ?: OpenContactSchemeType.loadurl
        } catch (e: Exception) {
            OpenContactSchemeType.loadurl
        }
        // getQueryParameter returns the raw, still-encoded value, so it is decoded here before
        // being opened.
        val fallbackUrl =
            getQueryParameter(scheme, KEY_FALLBACK_URL)?.let { UrlValueDecoder.decode(it) }

        // Checked before any request: with login required, having no Gamebase user ID ends in the
        // fallback and no ticket is issued.
        if (requiredLoginForTicket && Gamebase.getUserID().isNullOrEmpty()) {
            val reason = "'requiredLoginForTicket' is 'true', but not logged in."
            Logger.w("OpenContactProtocol", reason)
            sendInternalReport(
                "OpenContactProtocol.shouldHandleCustomScheme",
                reason,
                null,
                placeHolder
            )

            openFallback(
                "OpenContactProtocol.shouldHandleCustomScheme",
                activity,
                view,
                type,
                fallbackUrl
            )
            return true
        }

        val purpose = getQueryParameter(scheme, KEY_PURPOSE) ?: "openContact"
        // A userId in the query wins over the logged-in user, so with login not required an
        // anonymous caller can still name the user.
        val userId = getQueryParameter(scheme, KEY_USER_ID) ?: Gamebase.getUserID()
        if (userId.isNullOrEmpty()) {
            val reason = "'userId' is empty."
            Logger.w("OpenContactProtocol", reason)
            sendInternalReport("OpenContactProtocol.shouldHandleCustomScheme",
                reason,
                null,
                placeHolder
            )

            openFallback(
                "OpenContactProtocol.shouldHandleCustomScheme",
                activity,
                view,
                type,
                fallbackUrl
            )
            return true
        }
        // userName is optional; when absent the contact configuration is built without one.
        val userName = getQueryParameter(scheme, KEY_USER_NAME)?.let {
            UrlValueDecoder.decode(it) }
        // A missing or non-numeric value, such as expiresIn=abc throwing NumberFormatException,
        // becomes 10 before coerceExpiresIn adjusts it.
        val expiresIn = try {
            getQueryParameter(scheme, KEY_EXPIRES_IN)?.toInt()
        } catch (e: Exception) {
            null
        } ?: 10

        // Short-term ticket 을 발급 받는다.
        val shortTermTicketRequestInfo = ShortTermsTicketRequestInfo(
            userId,
            purpose,
            coerceExpiresIn(expiresIn)
        )

        // Runs asynchronously; activity, view, type and fallbackUrl are captured and used after
        // this method has already returned true.
        GamebaseScope.launch("OpenContactProtocol.shouldHandleCustomScheme") {
            // Without required login the ticket is issued through the call that needs no session;
            // otherwise the normal call is used.
            val pair = if (!requiredLoginForTicket) {
                suspendIssueShortTermTicketWithoutLogin(
                    GamebaseWebSocketManager.getInstance(),
                    shortTermTicketRequestInfo
                )
            } else {
                suspendIssueShortTermTicket(
                    GamebaseWebSocketManager.getInstance(),
                    shortTermTicketRequestInfo
                )
            }

            val ticket = pair.first
            val ticketIssueFailedException = pair.second

            // An error or an empty ticket both count as failure, so a ticket is never sent on to
            // the contact module unless it is non-empty.
            if (isError(ticketIssueFailedException) || ticket.isNullOrEmpty()) {
                val reason = "Failed to issue short-term-ticket from OpenContactProtocol."
                Logger.w("OpenContactProtocol", reason)
                sendInternalReport(
                    "OpenContactProtocol.shouldHandleCustomScheme.suspendIssueShortTermTicket",
                    reason,
                    ticketIssueFailedException,
                    placeHolder
                )
                openFallback(
                    "OpenContactProtocol.shouldHandleCustomScheme",
                    activity,
                    view,
                    type,
                    fallbackUrl
                )
            } else {
                val shortTermTicketInfoForContact = ShortTermTicketInfoForContact(
                    ticket,
                    purpose,
                    userId
                )
                // Only userName is put into the configuration, and only when the query carried
                // one.
                val contactConfiguration = ContactConfiguration.newBuilder().apply {
                    userName?.let {
                        setUserName(it)
                    }
                }.build()
                // getContact() must return non-null here; the !! throws inside the coroutine
                // otherwise.
                GamebaseCore.getInstance().getContact()!!
                    .requestContactURL(
                        contactConfiguration,
                        shortTermTicketInfoForContact
                    ) { contactUrl, exception ->
                        if (isError(exception) || contactUrl.isNullOrEmpty()) {
                            val subReason =
                                "Failed to requestContactUrl from OpenContactProtocol."
                            Logger.w("OpenContactProtocol", subReason)
                            sendInternalReport(
                                "OpenContactProtocol.shouldHandleCustomScheme.requestContactURL",
                                subReason,
                                exception,
                                placeHolder
                            )
                            // A failed contact URL request ends in the same fallback as a failed
                            // ticket.
                            openFallback(
                                "OpenContactProtocol.shouldHandleCustomScheme",
                                activity,
                                view,
                                type,
                                fallbackUrl
                            )
                        } else {
                            // Opens the contact URL in the way the query's type chose, loadurl by
                            // default.
                            runSchemeAction(
                                activity,
                                view,
                                type,
                                contactUrl
                            )
                        }
                    }
            }
        }
        return true
    }

    /**
     * Only requiredLoginForTicket is stored, inside a Bundle under the same key createFromParcel
     * reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putBoolean("required_login_for_ticket", requiredLoginForTicket)
        dest.writeBundle(bundle)
    }

    override fun describeContents(): Int {
        return 0
    }

    class OpenContactProtocolCreator internal constructor() : Parcelable.Creator<OpenContactProtocol> {
        override fun createFromParcel(parcel: Parcel): OpenContactProtocol {
            // A missing bundle yields the default protocol, which requires a login.
            val bundle = parcel.readBundle(OpenContactProtocol::class.java.classLoader)
                ?: return OpenContactProtocol()
            return OpenContactProtocol(
                bundle.getBoolean("required_login_for_ticket")
            )
        }

        override fun newArray(size: Int): Array<OpenContactProtocol?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val SCHEME = "gamebase"
        const val HOST = "opencontact"
        /**
         * Keys are matched case-sensitively against the names in the raw query string.
         */
        const val KEY_TYPE = "type"
        const val KEY_FALLBACK_URL = "fallbackUrl"
        const val KEY_USER_ID = "userId"
        const val KEY_USER_NAME = "userName"
        const val KEY_PURPOSE = "purpose"
        const val KEY_EXPIRES_IN = "expiresIn"

        @JvmField
        val CREATOR = OpenContactProtocolCreator()

        /**
         * Every action is posted with runOnUiThread because callers reach this from a coroutine or
         * a contact callback, and WebView and activity UI work has to run on the main thread.
         */
        private fun runSchemeAction(
            activity: Activity,
            view: WebView,
            type: OpenContactSchemeType,
            url: String
        ) {
            when (type) {
                OpenContactSchemeType.showwebview -> activity.runOnUiThread { showWebViewFromActivity(activity, url) }
                OpenContactSchemeType.openbrowser -> activity.runOnUiThread { openWebBrowserFromActivity(activity, url) }
                OpenContactSchemeType.loadurl -> activity.runOnUiThread { loadUrlInView(view, url) }
            }
        }

        private fun showWebViewFromActivity(activity: Activity, url: String?) {
            Gamebase.WebView.showWebView(activity, url)
        }

        private fun openWebBrowserFromActivity(activity: Activity, url: String?) {
            Gamebase.WebView.openWebBrowser(activity, url)
        }

        private fun loadUrlInView(view: WebView, url: String) {
            view.loadUrl(url)
        }

        private fun getQueryParameter(scheme: String, key: String): String? {
            // raw-query 를 그대로 파싱하며, 값의 decode 는 호출하는 쪽에서 한다.
            val rawQuery = URI(scheme).rawQuery
            val parameters = rawQuery?.split("&")
                ?.filter { it.contains("=") }
                ?.map { item -> item.split("=").let { Pair(it[0], it[1]) } }
            return parameters?.firstOrNull { it.first == key }?.second
        }

        /**
         * functionName only labels the report sent when neither URL is available.
         */
        private fun openFallback(
            functionName: String,
            activity: Activity,
            view: WebView,
            type: OpenContactSchemeType?,
            fallbackUrl: String?
        ) {
            // A missing type means the page loads in the current WebView.
            val safeType = type ?: OpenContactSchemeType.loadurl
            val csUrl = Gamebase.Launching.getLaunchingInformations().getCsUrl()

            // A non-empty fallbackUrl from the query wins over the launching csUrl; when both are
            // empty nothing opens, and the case is only logged and reported.
            if (fallbackUrl.isNullOrEmpty().not()) {
                runSchemeAction(
                    activity,
                    view,
                    safeType,
                    fallbackUrl!!
                )
            } else if (csUrl.isNullOrEmpty().not()) {
                runSchemeAction(
                    activity,
                    view,
                    safeType,
                    csUrl
                )
            } else {
                val reason = "'fallbackUrl' and 'launchingInfo.csUrl' is empty."
                Logger.w("OpenContactProtocol", reason)
                sendInternalReport(
                    functionName,
                    reason
                )
            }
        }

    }
}
