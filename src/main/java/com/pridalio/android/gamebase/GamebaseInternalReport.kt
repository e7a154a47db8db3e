/*
 * Turns the outcomes of SDK calls into one JSON log line each. The report methods, onResult for
 * initialization and the top-level sendInternalReport all go through send. send adds the shared
 * facts: zone, app type, current store code, app id, version, device model, OS code, SDK version
 * and package. It logs at info level without an exception and at warning level with one.
 * onSystemInfoChanged keeps the store code current, and a stability setting whose isUseFlag is
 * false silences every entry.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.listeners.DataListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * The SDK's own log of what its public calls gave: one JSON entry per call (API name, arguments
 * without passwords, error, zone, app type and device facts), printed unless the launching
 * stability settings turn reporting off.
 */
class GamebaseInternalReport(
    private val context: Context,
    private val stability: LaunchingStability?,
    private val zoneType: String?,
    private val appTypeCode: String?
) : DataListener, SystemInfoListener {

    /**
     * Starts from the store code in the system info and follows later changes; volatile because
     * onSystemInfoChanged and send may run on different threads.
     */
    @Volatile
    private var storeCode: String? = GamebaseSystemInfo.getInstance().storeCode

    /** Readies the sink off the caller's thread, then hands this report to [onReady]. */
    fun prepare(onReady: (GamebaseInternalReport) -> Unit) {
        // thread() starts a new thread named TAG, so onReady never runs on the caller's thread.
        thread(name = TAG) { onReady(this) }
    }

    override fun <T> onResult(data: T) {
        // Only initialization results are reported; any other data is ignored.
        if (data is GamebaseCoreDataInitializeResult) {
            // The configuration and the launching info may be null; putOpt then leaves those keys
            // out of the entry.
            send("initialize", data.exception, "appId" to data.configuration?.appId,
                "appVersion" to data.configuration?.appVersion, "launchingStatus" to data.launchingInfo?.status?.code)
        }
    }

    override fun <T> onSystemInfoChanged(data: T) {
        if (data is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = data.newStoreCode
        }
    }

    fun reportLogin(idPCode: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        send("login", e, "idPCode" to idPCode, "additionalInfo" to additionalInfo)

    /**
     * Reports under a different API name from the reportLogin above; Kotlin picks between them by
     * the second argument's type.
     */
    fun reportLogin(idPCode: String?, thirdIdPCode: String?, e: GamebaseException?) =
        send("loginForLastLoggedInProvider", e, "idPCode" to idPCode, "thirdIdPCode" to thirdIdPCode)

    fun reportLoginWithCredential(credential: Map<String, Any?>?, e: GamebaseException?) =
        send("loginWithCredential", e, "credential" to credential)

    fun reportLoginWithCredential(credential: Map<String, Any?>?, ticket: ForcingMappingTicket?, e: GamebaseException?) =
        send("loginWithForcingMappingTicket", e, "credential" to credential, "ticketIdPCode" to ticket?.idPCode)

    fun reportAddMapping(credential: Map<String, Any?>?, e: GamebaseException?) =
        send("addMappingWithCredential", e, "credential" to credential)

    fun reportAddMapping(idPCode: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        send("addMapping", e, "idPCode" to idPCode, "additionalInfo" to additionalInfo)

    fun reportAddMappingForcibly(forcingMappingKey: String?, idPCode: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        send("addMappingForcibly", e, "forcingMappingKey" to forcingMappingKey, "idPCode" to idPCode, "additionalInfo" to additionalInfo)

    fun reportAddMappingForcibly(ticket: ForcingMappingTicket?, e: GamebaseException?) =
        send("addMappingForciblyWithTicket", e, "ticketIdPCode" to ticket?.idPCode)

    fun reportAddMappingForcibly(forcingMappingKey: String?, credential: Map<String, Any?>?, e: GamebaseException?) =
        send("addMappingForciblyWithCredential", e, "forcingMappingKey" to forcingMappingKey, "credential" to credential)

    fun reportWithdraw(e: GamebaseException?) = send("withdraw", e)

    fun reportRequestTemporaryWithdrawal(e: GamebaseException?) = send("requestTemporaryWithdrawal", e)

    fun reportCancelTemporaryWithdrawal(e: GamebaseException?) = send("cancelTemporaryWithdrawal", e)

    /**
     * Only whether transfer info exists is logged, never its contents.
     */
    fun reportQueryTransferAccount(info: TransferAccountInfo?, e: GamebaseException?) =
        send("queryTransferAccount", e, "hasInfo" to (info != null))

    fun reportIssueTransferAccount(info: TransferAccountInfo?, e: GamebaseException?) =
        send("issueTransferAccount", e, "hasInfo" to (info != null))

    fun reportTransferAccountWithIdPLogin(accountId: String?, token: AuthToken?, e: GamebaseException?) =
        send("transferAccountWithIdPLogin", e, "accountId" to accountId, "userId" to token?.userId)

    fun reportRenewTransferAccount(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, e: GamebaseException?) =
        send("renewTransferAccount", e, "hasConfiguration" to (configuration != null), "hasInfo" to (info != null))

    fun reportLogout(e: GamebaseException?, additionalInfo: Map<String, Any?>?) =
        send("logout", e, "additionalInfo" to additionalInfo)

    fun reportInvalidWebViewUrl(url: String?, configuration: GamebaseWebViewConfiguration?, e: GamebaseException?) =
        send("showWebView", e, "url" to url, "configuration" to configuration?.toString())

    fun reportWebViewOpenedBeforeClose(previousUrl: String?, url: String?, configuration: GamebaseWebViewConfiguration?) =
        send("showWebView.openedBeforeClose", null, "previousUrl" to previousUrl, "url" to url, "configuration" to configuration?.toString())

    /** The outcome of the purchase module's initialization, also kept in the preferences. */
    fun report(iapAppKey: String?, purchaseInitSettings: JSONObject?, error: String?) {
        // Stored before send, so the preferences keep the last settings and error even when
        // reporting is off.
        PreferencesUtil.putString(StorageKeys.purchaseInitSettings, purchaseInitSettings?.toString())
        PreferencesUtil.putString(StorageKeys.purchaseInitErrorLog, error)
        send("purchaseInitialize", null, "iapAppKey" to iapAppKey, "settings" to purchaseInitSettings, "error" to error)
    }

    /**
     * isSuccess is forced to false whether or not an exception is given.
     */
    internal fun reportError(functionName: String, reason: String?, e: GamebaseException?, placeHolder: JSONObject?) =
        send(functionName, e, "reason" to reason, "placeHolder" to placeHolder, isSuccess = false)

    private fun send(api: String, e: GamebaseException?, vararg args: Pair<String, Any?>, isSuccess: Boolean = e == null) {
        // Null stability means everything is reported; only an explicit false flag stops it.
        if (stability?.isUseFlag == false) {
            return
        }
        val info = GamebaseSystemInfo.getInstance()
        // putOpt leaves out keys whose value is null; put is used for the device model, OS code
        // and SDK version.
        val entry = JSONObject()
            .put("api", api)
            .put("isSuccess", isSuccess)
            .putOpt("error", e?.toString())
            .putOpt("zoneType", zoneType)
            .putOpt("appTypeCode", appTypeCode)
            .putOpt("storeCode", storeCode)
            .putOpt("appId", info.appId)
            .putOpt("clientVersion", info.appVersion)
            .put("deviceModel", info.deviceModel)
            .put("osCode", info.osCodeForGamebaseServer)
            .put("sdkVersion", GamebaseVersion.SDK_VERSION)
            .putOpt("package", context.packageName)
        for ((key, value) in args) {
            // Maps are copied into JSON objects without any key containing "password" in any case.
            // Example: {"id": "a", "userPassword": "x"} becomes {"id":"a"}. Other values go in as
            // they are, and null values are left out.
            entry.putOpt(key, if (value is Map<*, *>) JSONObject(value.filterKeys { !it.toString().contains("password", true) }) else value)
        }
        if (e == null) Logger.i(TAG, entry.toString()) else Logger.w(TAG, entry.toString())
    }

    private companion object {
        const val TAG = "GamebaseInternalReport"
    }
}

/**
 * Logs a failure found inside the SDK and passes it to the current internal report, if any.
 */
@JvmOverloads
fun sendInternalReport(functionName: String, reason: String?, exception: GamebaseException? = null, placeHolder: JSONObject? = null) {
    // Logged even when no report exists yet; the safe call skips reporting until GamebaseCore
    // holds one.
    Logger.w("GamebaseInternalReport", "$functionName : $reason")
    GamebaseCore.getInstance().internalReport?.reportError(functionName, reason, exception, placeHolder)
}
