// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib): only the members AppActivity overrides and calls.
// The stand-in has no GL renderer: the main looper serves as the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // The engine is set up once, however often onCreate runs.
        if (mGLSurfaceView == null) {
            mGLSurfaceView = onCreateView();
            setContentView(mGLSurfaceView);
        }
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable r) {
        mGLHandler.post(r);
    }

    public void handlePlatformRequest(int seq, int cmd, String params) {
    }

    public void handleMessage(Message msg) {
    }

    // Engine teardown; must not call finish() (AppActivity.finish calls destory).
    public void destory() {
        mGLHandler.removeCallbacksAndMessages(null);
    }

    public void toBack(boolean isAnnouce) {
        System.out.println("[engine] toBack");
        moveTaskToBack(true);
    }

    public void openWebview(String url) {
        System.out.println("[engine] openWebview " + url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showExitConfirmDialog() {
        showExitDialog("", "Exit?", "OK", "Cancel");
    }

    public void showExitDialog(String title, String msg, String okText, String cancelText) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, (dialog, which) -> finish())
                .setNegativeButton(cancelText, null)
                .show();
    }
}
