/*
 * Opens a store-app link that a WebView hands over as an intent-scheme URL. The URL is parsed into
 * an Intent, reduced to a browsable implicit intent and started from the given activity. If no app
 * can take it, a dialog offers to open the store's install guide page in a browser, and any other
 * failure is logged and reported. The protocol keeps no state, so parceling writes nothing and the
 * creator just builds a new instance.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol
import com.pridalio.android.gamebase.sendInternalReport

class OnestoreProtocol : CustomSchemeProtocol {
    /**
     * Returns true on every path, so the caller always treats the URL as handled, even when
     * nothing was opened.
     */
    override fun shouldHandleCustomScheme(
        activity: Activity?,
        view: WebView?,
        scheme: String?
    ): Boolean {
        // Each missing input is reported and still answered with true, so the WebView never goes
        // on to load the URL itself.
        if (activity == null) {
            sendInternalReport(
                "OnestoreProtocol.shouldHandleCustomScheme",
                "activity is null!"
            )
            return true
        }

        if (view == null) {
            sendInternalReport(
                "OnestoreProtocol.shouldHandleCustomScheme",
                "view is null!"
            )
            return true
        }

        if (scheme.isNullOrEmpty()) {
            sendInternalReport("OnestoreProtocol.shouldHandleCustomScheme",
                "url is empty!"
            )
            return true
        }

        try {
            // Intent.URI_INTENT_SCHEME parses the full intent: form, including its extras, package
            // and component parts.
            val intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME)
            if (intent != null) {
                // Adding CATEGORY_BROWSABLE and clearing component and selector leaves only an
                // implicit intent that browsable activities may resolve, so the link cannot name
                // an exact activity to launch.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                activity.startActivity(intent)
            } else {
                sendInternalReport("OnestoreProtocol.shouldHandleCustomScheme",
                    "parsed intent is null!"
                )
            }

        } catch (e: ActivityNotFoundException) {
            // No activity matched the intent, which the dialog treats as the store app not being
            // installed; it cannot be dismissed except through its two buttons.
            val alertBuilder = AlertDialog.Builder(activity)
            alertBuilder.setMessage("원스토어 설치가 필요합니다.\n원스토어를 설치하시겠습니까?")
                .setPositiveButton("확인") { dialog, which ->
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/marketDownloadGuide.omp")
                        // Any failure starting the browser is only logged; the dialog has already
                        // closed.
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.w("OnestoreProtocol", "원스토어 설치 페이지 이동 중 알 수 없는 오류가 발생하였습니다.")
                    }
                }
                .setNegativeButton("취소") { dialog, which -> Logger.d("OnestoreProtocol", "설치를 취소하였습니다.") }
                .setCancelable(false)
                .show()

        } catch (e: Exception) {
            // Parse errors such as URISyntaxException land here and are reported with error code
            // 9999 wrapped in a GamebaseException.
            val errorMessage = "Exception occurred. : ${e.message}"
            Logger.w("OnestoreProtocol", errorMessage)
            sendInternalReport(
                "OnestoreProtocol.shouldHandleCustomScheme",
                errorMessage,
                GamebaseException(
                    "com.pridalio.android.gamebase.protocol.OnestoreProtocol",
                    9999,
                    errorMessage,
                    e
                )
            )
        }
        return true
    }

    /**
     * Nothing is written because the class has no fields; createFromParcel reads nothing back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds a protocol from a parcel by creating a new instance, since no state was written.
     */
    class OnestoreProtocolCreator internal constructor(): Parcelable.Creator<OnestoreProtocol> {
        override fun createFromParcel(parcel: Parcel): OnestoreProtocol {
            return OnestoreProtocol();
        }

        override fun newArray(size: Int): Array<OnestoreProtocol?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = OnestoreProtocolCreator()

        const val SCHEME = "onestore"
        const val EMPTY_URL = ""
    }
}
