/*
 * Shows a launching notice as a non-cancelable alert and tells a listener once the user dismisses
 * it. show keeps the activity, the notice and the listener in fields. With a notice URL it adds a
 * detail button that opens the URL in the SDK web view under request code 38294. When the host
 * forwards that result to onActivityResult, the notice is shown again from the stored fields, so
 * the user keeps returning to the popup until pressing close. Close clears the fields and fires
 * the listener.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * 공지를 보여주는 팝업
 */
public final class NoticePopup {
    private static final String TAG = "NoticePopup";

    public interface NoticeCloseListener {
        void onNoticeClosed();
    }

    /**
     * Set by show and kept during the web view visit so onActivityResult can rebuild the popup;
     * cleared by onClosed.
     */
    private LaunchingNoticeInfo noticeInfo;
    private Activity activity;
    private NoticeCloseListener listener;

    /**
     * Show the notice information popup.
     * 공지사항 팝업을 보여준다.
     *
     * @param activity  팝업을 CHILD 상태로 묶어주는 액티비티
     * @param noticeInfo    공지사항 정보
     * @param listener  닫기 이벤트 리스너
     */
    public void show(final Activity activity, final LaunchingNoticeInfo noticeInfo, final NoticeCloseListener listener) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.listener = listener;

        final DialogInterface.OnClickListener closeButtonListener = this::onNoticeButtonClicked;

        final String url = noticeInfo.getUrl();

        // A null or empty URL gives a single close button. Otherwise the detail button comes first
        // and close is the second button.
        if (!TextUtils.isEmpty(url)) {
            final String detailButton = GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("common_show_detail_button");

            DialogInterface.OnClickListener detailButtonListener = (dialogInterface, i) -> openNoticeUrl(activity, url, dialogInterface, i);

            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    detailButton,
                    detailButtonListener,
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"),
                    closeButtonListener,
                    false
            );
        } else {
            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"),
                    closeButtonListener,
                    false
            );
        }
    }

    private void onNoticeButtonClicked(DialogInterface dialogInterface, int i) {
        onClosed();
    }

    private static void openNoticeUrl(Activity activity, String url, DialogInterface dialogInterface, int i) {
        final WebViewIntent webView = new WebViewIntent(activity, WebViewActivity.class);
        webView.setUrl(url);
        webView.setNavigationBarVisible(false);
        webView.setDebugMode(Gamebase.isDebugMode());

        // onActivityResult checks for the same constant. openNoticeUrl leaves the fields
        // untouched, so they are still set when the web view returns.
        activity.startActivityForResult(webView, 38294);
    }

    /**
     * WebView 의 결과를 호출한다.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 38294) {
            return;
        }

        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

        // 웹뷰가 닫히면 공지사항 팝업을 다시 표시한다.
        if (activity != null && noticeInfo != null) {
            show(activity, noticeInfo, listener);
        } else {
            // Reached when onClosed already ran, for example when close was pressed before this
            // result arrived. The listener is already null then, so it is not called again.
            Logger.w(TAG, "mActivity == null || mNoticeInfo == null");
            onClosed();
        }
    }

    /**
     * 클로스 시그널을 준다.
     */
    private void onClosed() {
        Logger.d(TAG, "onClosed");

        // Clears the saved notice state, then calls the listener and drops it, so it fires at most
        // once per show.
        activity = null;
        noticeInfo = null;

        if (listener != null) {
            listener.onNoticeClosed();
            listener = null;
        }
    }
}
