/*
 * Shows maintenance details for a launching response and reports back when the user returns. show
 * records the close listener and request code, then either opens the maintenance URL in an
 * external viewer or starts the SDK web view with a manifest-configured or asset HTML page. Both
 * routes use startActivityForResult. The host activity must forward its results to
 * onActivityResult, which fires the listener once for the matching request code. The fields set in
 * show are shared with onActivityResult and onClosed, so a second show before the result replaces
 * the earlier listener and code.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class that shows maintenance popup.
 * 유지 보수 팝업을 보여주는 클래스.
 */
final class MaintenancePage {
    private static final String TAG = "MaintenancePage";

    public interface MaintenanceCloseListener {
        void onMaintenanceClosed();
    }

    /**
     * Stays 0 until show is called; it is set on each call so onActivityResult can filter results.
     */
    private int requestCode;
    /**
     * Set to null after its first call in onClosed, so a repeated result with the same code does
     * not notify twice.
     */
    private MaintenanceCloseListener closeListener;

    /**
     * Show a maintenance popup. 
     * 유지 보수 팝업을 보여준다.
     * 
     * @param activity   표시할 앱 활동
     * @param message    게임베이스 메시지
     * @param decryptedMaintenanceInfo 유지 보수 정보
     * @param listener   닫힌 이벤트에 대한 리스너
     * @param requestCode the requestCode from startActivityForResult
     */
    public void show(@NonNull final Activity activity, final String message, @NonNull LaunchingMaintenanceInfo decryptedMaintenanceInfo,
                                    @NonNull MaintenanceCloseListener listener, int requestCode) {
        Logger.d(TAG, "show()");

        final String url = decryptedMaintenanceInfo.getUrl();

        Logger.i(TAG, "url: " + url);

        // Stored before any activity is started, so the result cannot arrive before there is a
        // listener to receive it.
        closeListener = listener;
        this.requestCode = requestCode;

        final String pageTypeCode = decryptedMaintenanceInfo.getPageTypeCode();

        // Calling equalsIgnoreCase on the literal also handles a null page type code, which falls
        // to the web view branch like any other unknown value. Mixed-case values such as "url"
        // also match.
        if ("URL".equalsIgnoreCase(pageTypeCode)
            || "URL_PARAM".equalsIgnoreCase(pageTypeCode)) {
            showDetailExternalView(activity, url);
        } else {
            // 기본 및 정의되지 않은 경우(default) web view로 처리.
            final DetailUrlReader detailUrlReader = new DetailUrlReader(activity);

            // Determine html file path
            // default : file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html
            // custom file:///android_asset/Gamebase/gamebase-maintenance.html
            final String htmlFilePath;
            // Priority order: the manifest meta-data URL, then the app's own asset page, then the
            // bundled default page.
            if (detailUrlReader.hasDetailUrl()) {
                htmlFilePath = detailUrlReader.getDetailUrl();
            } else if (assetExists(activity.getApplicationContext(), "Gamebase/gamebase-maintenance.html", false)) {
                htmlFilePath = "file:///android_asset/Gamebase/gamebase-maintenance.html";
            } else {
                htmlFilePath = "file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html";
            }

            showDetailWebView(activity, message, htmlFilePath, decryptedMaintenanceInfo);
        }
    }

    /**
     * Check if asset is present.
     * 할당 확인
     *
     * @param context         The context (주로 현재 활동) 앱의 전역 정보에 대한 인터페이스.
     * @param pathInAssetsDir Path to a subfolder in the Assets folder.
     * @param showWarningLog  경고 메시지 표시 여부 확인.
     * @return true : 할당 있음
     * false : 할당 없음
     */
    private boolean assetExists(Context context, String pathInAssetsDir, boolean showWarningLog) {
        // Presence is tested by opening the asset. AssetManager.open throws IOException when the
        // path is missing, so reaching the return means the asset exists, and finally closes the
        // stream in either case. The call in show passes false, so a missing custom page is
        // silent.
        AssetManager assetManager = context.getResources().getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(pathInAssetsDir);
            if (inputStream != null) {
                return true;
            }
        } catch (IOException e) {
            if (showWarningLog) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    if (showWarningLog) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the stored requestCode, so returning from the external viewer also ends the flow
     * through onActivityResult.
     */
    private void showDetailExternalView(@NonNull final Activity activity, @NonNull final String url) {
        Logger.d(TAG, "showDetailExternalView()");

        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));

        activity.startActivityForResult(viewIntent, requestCode);
    }

    private void showDetailWebView(@NonNull final Activity activity,
                                   final String message,
                                   @NonNull final String htmlFilePath,
                                   @NonNull final LaunchingMaintenanceInfo decryptedMaintenanceInfo) {
        Logger.d(TAG, "showDetailWebView()");

        // Bundles the launching message, the maintenance message, both date pairs, the timezone,
        // the page type and the hide-date flag for the web page.
        final MaintenanceProtocol maintenanceProtocol = new MaintenanceProtocol(
            message,
            decryptedMaintenanceInfo.getMessage(),
            decryptedMaintenanceInfo.getBeginDate(),
            decryptedMaintenanceInfo.getEndDate(),
            decryptedMaintenanceInfo.getTimezone(),
            decryptedMaintenanceInfo.getLocalBeginDate(),
            decryptedMaintenanceInfo.getLocalEndDate(),
            decryptedMaintenanceInfo.getPageTypeCode(),
            decryptedMaintenanceInfo.isHideDate()
        );

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // Binds the bundle to the "gamebase" scheme and the "getMaintenanceInfo" name on the
        // handler that is passed to the web view below.
        protocolHandler.setProtocol("gamebase", "getMaintenanceInfo", maintenanceProtocol);

        String maintenanceMessage = decryptedMaintenanceInfo.getMessage();

        String pageTitle = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title");

        final WebViewIntent webViewIntentBuilder = new WebViewIntent(activity, WebViewActivity.class);
        webViewIntentBuilder.setProtocolHandler(protocolHandler);
        webViewIntentBuilder.setUrl(htmlFilePath);
        webViewIntentBuilder.setMessage(maintenanceMessage);
        webViewIntentBuilder.setPageTypeCode(decryptedMaintenanceInfo.getPageTypeCode());
        webViewIntentBuilder.setNavigationBarVisible(false);
        webViewIntentBuilder.setTitleText(pageTitle);
        webViewIntentBuilder.setDebugMode(Gamebase.isDebugMode());

        activity.startActivityForResult(webViewIntentBuilder, requestCode);
    }

    /**
     * Receive the WebView result through the onActivityResult of the Activity.
     * Activity.onActivityResult 함수를 통해서 WebView 결과를 받음.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. Before any show, requestCode is 0, so a
        // result with code 0 reaches onClosed but finds no listener.
        if (requestCode != this.requestCode) {
            return;
        }

        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

        onClosed();
    }

    /**
     * Invoke MaintenanceCloseListener.
     * 회신리스너를 가지고 온다.
     */
    private void onClosed() {
        Logger.d(TAG, "Closed popup");

        if (closeListener != null) {
            closeListener.onMaintenanceClosed();
            closeListener = null;
        }
    }

    /**
     * 점검 페이지로 이동할 사전(미리) 정의된 페이지를  AndroidManifest.xml을 사용해서 가지고 온다.
     */
    private static class DetailUrlReader {
        /**
         * Stays null when the package lookup fails or the manifest has no meta-data; hasDetailUrl
         * treats null and empty alike.
         */
        private String detailUrl;

        public DetailUrlReader(@NonNull final Context context) {
            try {
                final PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    // GET_META_DATA is needed for appInfo.metaData to be filled; without that flag
                    // the bundle is null and no URL is read.
                    ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        detailUrl = bundle.getString("com.gamebase.maintenance.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
        }
    }
}
