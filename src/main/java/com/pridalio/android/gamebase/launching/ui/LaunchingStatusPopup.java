/*
 * Turns the status code of a LaunchingInfo into the next user-facing step: continue at once, show
 * a toast, or show a dialog whose buttons later call LaunchingStatusCallback.onLaunchingContinue.
 * showLaunchingStatus is the entry point and routes to private builders that read localized
 * strings from GamebaseSystemInfo and show an alert through SimpleAlertDialog or
 * AlertDialog.Builder. Update and maintenance flows go through the shared UpdateLauncher and
 * MaintenancePage fields, which start other activities. They report back only after the host
 * forwards its activity results to onActivityResult, so the instance that started a flow must be
 * the one that receives those results.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * A popup class that shows the launching status.
 * 런칭 상태를 보여주는 팝업 클래스.
 */
public final class LaunchingStatusPopup {
    private static final String TAG = "LaunchingStatusPopup";

    /**
     * A interface class for callback.
     * 콜백 인터페이스 클래스
     */
    public interface LaunchingStatusCallback {
        /**
         * Called when the launching flow may continue.
         * 런칭을 계속 진행할 때 호출.
         */
        void onLaunchingContinue();
    }

    /**
     * 필수 업데이트 팝업 관리 타입
     */
    public enum RequiredUpdatePopupType {
        /**
         * 필수 업데이트
         */
        REQUIRED_UPDATE,

        /**
         * 등록되지 않은 클라이언트 버전
         */
        UNREGISTERED_CLIENT_VERSION
    }

    /**
     * These instances also receive the forwarded results in onActivityResult. MaintenancePage
     * keeps its close listener and request code between show and that result, so a fresh instance
     * would not find them.
     */
    private final UpdateLauncher mUpdateLauncher = new UpdateLauncher();
    private final MaintenancePage mMaintenancePage = new MaintenancePage();

    /**
     * 런칭 상태 정보에 따른 팝업을 노출하는 함수
     * 
     * @param activity   표시할 activity.
     * @param info       런칭정보.
     * @param callback   콜백 인터페이스.
     */
    public void showLaunchingStatus(final Activity activity, final LaunchingInfo info, final LaunchingStatusCallback callback) {
        // Routing by code: 200, 203 and 204 continue silently. 202 and 205 show the status message
        // as a long toast and continue without waiting. 201, 300, 301, 302, 303 and 304 open
        // dialogs that hold back the callback until a button or follow-up screen finishes. 500
        // shows the common error popup.
        final LaunchingStatus status = info.getStatus();
        final int statusCode = status.getCode();
        switch (statusCode) {
            case 200:
            case 203:
            case 204:
                callback.onLaunchingContinue();
                break;
            case 500:
                showCommonErrorPopup(activity, status, "INTERNAL_SERVER_ERROR", callback);
                break;
            case 201:
                // Called directly rather than through showUpdateRecommendedPopup, so the first
                // display runs on the calling thread. Only the re-display after returning from the
                // store is posted to the main looper.
                dispatchUpdateRecommendedPopup(activity, status.getMessage(), info.getMarketUrl(), callback);
                break;
            case 202:
            case 205:
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                callback.onLaunchingContinue();
                break;
            case 300:
                // UpdateInfo bundles the status message, the store URL and the optional detail
                // URL. showUpdateRequiredPopup reads them as message, installUrl and detailUrl.
                final UpdateInfo updateInfo = UpdateInfo.from(status.getMessage(), info.getMarketUrl(), info.getForceUpdateDetailUrl());
                showUpdateRequiredPopup(activity, updateInfo, RequiredUpdatePopupType.REQUIRED_UPDATE, callback);
                break;
            case 301:
                showBlockedUserPopup(activity, status.getMessage(), callback);
                break;
            case 302:
                showServiceClosedPopup(activity, status.getMessage(), callback);
                break;
            case 303:
            case 304:
                showServiceCheckPopup(activity, status.getMessage(), info.getMaintenanceInfo(), callback);
                break;
            default:
                // Codes not listed above continue when GamebaseCore.isSuccessCode accepts them.
                // Any other code N shows the common error popup, whose title ends in "Unknown
                // status code (N)".
                if (GamebaseCore.isSuccessCode(statusCode)) {
                    callback.onLaunchingContinue();
                } else {
                    showCommonErrorPopup(activity, status, "Unknown status code", callback);
                }

                break;
        }
    }

    /**
     * Posts to the main looper instead of showing at once. It is used as the UpdateListener, so
     * the recommended popup reappears after the store returns, and the post keeps that re-display
     * on the UI thread whatever thread delivers the result.
     */
    private void showUpdateRecommendedPopup(final Activity activity, final String message, final String marketUrl, final LaunchingStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> dispatchUpdateRecommendedPopup(activity, message, marketUrl, callback));
    }

    private void dispatchUpdateRecommendedPopup(final Activity activity,
                                                final String message,
                                                final String marketUrl,
                                                final LaunchingStatusCallback callback) {
        Logger.d(TAG, "showUpdateRecommendedPopup(" + message + ")");

        // Shows the popup again when returning from the market.
        final UpdateLauncher.UpdateListener updateCallback = () -> showUpdateRecommendedPopup(activity, message, marketUrl, callback);

        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        final String title = language.getLocalizedStringValue("launching_update_recommended_title");
        final String btnUpdateNow = language.getLocalizedStringValue("launching_update_now_label");
        String btnUpdateLater = language.getLocalizedStringValue("launching_update_later_label");

        // Non-cancelable two-button dialog. "Update now" hands marketUrl to UpdateLauncher with
        // updateCallback, which brings this same popup back instead of continuing, so the user
        // keeps getting the choice. "Later" is the only button here that continues launching.
        SimpleAlertDialog.show(activity, title, message, btnUpdateNow,
                (dialog, which) -> {
                    Logger.d(TAG, "Clicked update now button.");

                    // 38291 is the request code given to UpdateLauncher; the required-update popup
                    // passes the same value.
                    mUpdateLauncher.launch(activity, marketUrl, updateCallback, 38291);
                },
                btnUpdateLater,
                (dialog, which) -> {
                    Logger.d(TAG, "Clicked update later button.");
                    callback.onLaunchingContinue();
                },
                false);
    }

    /**
     * Show necessary update popup.
     * 업데이트 팝업 노출
     *
     * @param activity        activity to show the popup on.
     * @param updateInfo      update info.
     * @param type            popup type.
     * @param callback        callback interface.
     */
    public void showUpdateRequiredPopup(final Activity activity, final UpdateInfo updateInfo, final RequiredUpdatePopupType type, final LaunchingStatusCallback callback) {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        String title = language.getLocalizedStringValue("launching_update_required_title");
        String updateLabel = language.getLocalizedStringValue("launching_update_now_label");

        // REQUIRED_UPDATE keeps the default title and "update now" label.
        // UNREGISTERED_CLIENT_VERSION replaces both with the unregistered-version title and a
        // go-to-store label.
        switch (type) {
            case REQUIRED_UPDATE:
                break;
            case UNREGISTERED_CLIENT_VERSION:
                title = language.getLocalizedStringValue("launching_unregistered_client_version");
                updateLabel = language.getLocalizedStringValue("launching_goto_store");
                break;
            default:
                break;
        }

        Logger.d(TAG, "showUpdateRequiredPopup(" + updateInfo.toString() + ")");

        // setCancelable(false) stops back presses and outside taps from dismissing the dialog. The
        // positive button hands installUrl to UpdateLauncher, and launching continues only through
        // the listener passed there.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(updateInfo.message)
                .setPositiveButton(updateLabel, (dialog, which) ->
                        mUpdateLauncher.launch(activity, updateInfo.installUrl, callback::onLaunchingContinue, 38291))
                .setCancelable(false);

        // The detail button is added only when detailUrl is non-empty. It opens that URL in a web
        // view and continues launching when the web view closes.
        if (!StringUtil.isEmpty(updateInfo.detailUrl)) {
            String showDetailLabel = language.getLocalizedStringValue("common_show_detail_button");
            dialogBuilder.setNegativeButton(showDetailLabel, (dialog, which) ->
                    onShowUpdateDetailClicked(activity, updateInfo, callback, dialog, which));
        }

        // Creating and showing the dialog are wrapped in a Runnable so that both can run on the
        // activity's main looper.
        Runnable showDialog = () -> {
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        };

        //UI 스레드에서 실행되도록 한다.
        if (Looper.myLooper() != activity.getMainLooper()) {
            // On a background thread without a looper, myLooper returns null, which differs from
            // the main looper, so the dialog is posted. On the UI thread it is shown immediately.
            new Handler(activity.getMainLooper()).post(showDialog);
        } else {
            showDialog.run();
        }
    }

    /**
     * Show update details.
     * 업데이트 세부사항을 표시
     */
    private static void onShowUpdateDetailClicked(final Activity activity,
                                                  final UpdateInfo updateInfo,
                                                  final LaunchingStatusCallback callback,
                                                  final DialogInterface dialog,
                                                  final int which) {
        // Opens detailUrl in the Gamebase web view; the dialog and button index are not used. The
        // close callback continues launching whatever the exception argument holds.
        Gamebase.WebView.showWebView(activity, updateInfo.detailUrl, null, (exception) -> onUpdateDetailClosed(callback, exception), null, null);
    }

    /**
     * Show the maintenance page.
     * 점검 페이지 표시
     */
    private void showMaintenancePopup(Activity activity, String message, LaunchingMaintenanceInfo maintenanceInfo, final LaunchingStatusCallback callback) {
        // Hands the maintenance info to MaintenancePage with request code 38292. Launching
        // continues once MaintenancePage sees a result for that code through onActivityResult.
        mMaintenancePage.show(activity, message, maintenanceInfo, callback::onLaunchingContinue, 38292);
    }

    /**
     * Continue launching when the web view callback is invoked.
     * 웹뷰 콜백 후 런칭을 계속 진행
     */
    private static void onUpdateDetailClosed(LaunchingStatusCallback callback, GamebaseException exception) {
        callback.onLaunchingContinue();
    }

    /**
     * Show the maintenance popup.
     * 유지 보수 팝업 표시
     */
    private void showServiceCheckPopup(final Activity activity, final String message, final LaunchingMaintenanceInfo maintenanceInfo, final LaunchingStatusCallback callback) {
        final GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        final GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        final String title = language.getLocalizedStringValue("launching_maintenance_title");
        // The single button uses the "show detail" label. Pressing it opens the maintenance page
        // rather than continuing.
        final String detailButton = language.getLocalizedStringValue("common_show_detail_button");

        Logger.d(TAG, "showServiceCheckPopup(" + message + ")");

        // The lambda is passed as the LaunchingStatusCallback, so the alert button's
        // onLaunchingContinue actually opens the maintenance page. The caller's real callback runs
        // only when that page returns.
        showSimpleAlert(activity, title, message, detailButton, () -> showMaintenancePopup(activity, message, maintenanceInfo, callback));
    }

    /**
     * Shared click handler for every single-button alert; dialog and which are ignored.
     */
    private static void onAlertButtonClicked(final LaunchingStatusCallback callback, final DialogInterface dialog, final int which) {
        callback.onLaunchingContinue();
    }

    /**
     * Close the application after showing the service closed popup.
     * 알림창 표시 후 종료
     */
    private static void closeAppAndNotify(final LaunchingStatusCallback callback, Activity activity) {
        // The callback runs first. Then finishAffinity finishes this activity and the activities
        // below it in the same task that share its affinity.
        callback.onLaunchingContinue();
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Show the service closed popup.
     * 알림창 표시
     */
    private void showServiceClosedPopup(final Activity activity, final String message, final LaunchingStatusCallback callback) {
        final GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        final GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        final String title = language.getLocalizedStringValue("launching_service_closed_title");
        final String closeButton = language.getLocalizedStringValue("common_close_button");

        Logger.d(TAG, "showServiceClosedPopup(" + message + ")");

        // The close button both notifies the callback and finishes the activity's task affinity,
        // so launching cannot go on in this task.
        showSimpleAlert(activity, title, message, closeButton, () -> closeAppAndNotify(callback, activity));
    }

    /**
     *  Error screen is displayed.
     *  오류 화면 표시
     */
    private void showCommonErrorPopup(final Activity activity, final LaunchingStatus status, final String errorCode, final LaunchingStatusCallback callback) {
        final GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        final GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        final String okButton = language.getLocalizedStringValue("common_ok_button");
        final String errorLabel = language.getLocalizedStringValue("common_error_label");

        // Example: errorCode "INTERNAL_SERVER_ERROR" with status 500 gives code
        // "INTERNAL_SERVER_ERROR (500)", and the title becomes the localized error label followed
        // by " : INTERNAL_SERVER_ERROR (500)".
        final String code = errorCode + " (" + status.getCode() + ")";

        final String title = errorLabel + " : " + code;
        // With status message "x" the body is "INTERNAL_SERVER_ERROR (500) : x". With a null or
        // empty message it is just the code, with no dangling separator.
        final String message = code + (StringUtil.isEmpty(status.getMessage()) ? "" : " : " + status.getMessage());

        Logger.d(TAG, "showCommonErrorPopup(" + message + ")");

        showSimpleAlert(activity, title, message, okButton, callback);
    }

    /**
     * Account Blocking Screen is displayed.
     * 계정 블락 화면 표시
     */
    private void showBlockedUserPopup(Activity activity, String message, final LaunchingStatusCallback callback) {
        final GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        final GamebaseLanguage language = systemInfo.getGamebaseLanguage();

        final String title = language.getLocalizedStringValue("launching_blocked_user_title");
        final String closeButton = language.getLocalizedStringValue("common_close_button");

        Logger.d(TAG, "showBlockedUserPopup(" + message + ")");

        // Closing the blocked-user popup only continues launching; no other action is taken here.
        showSimpleAlert(activity, title, message, closeButton, callback);
    }

    /**
     * Display the default popup screen.
     * 기본 팝업 화면 표시
     */
    private static void showSimpleAlert(Activity activity, String title, String message, String okButton, final LaunchingStatusCallback callback) {
        // Non-cancelable single-button dialog, so pressing its button is the only way the callback
        // is reached.
        SimpleAlertDialog.show(activity, title, message, okButton, (dialog, which) -> onAlertButtonClicked(callback, dialog, which), false);
    }

    /**
     * Receive the WebView result through the onActivityResult of the Activity.
     * Activity.onActivityResult 함수를 통해서 WebView 결과를 받음.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both receivers get every result. MaintenancePage ignores any request code other than the
        // one it was shown with.
        mUpdateLauncher.onActivityResult(requestCode, resultCode, data);
        mMaintenancePage.onActivityResult(requestCode, resultCode, data);
    }
}
