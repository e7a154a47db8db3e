/*
 * Hosts the Cocos2d-x game view and turns numeric commands from the game into platform actions.
 * handlePlatformRequest branches on cmd: it opens a web view, exits, sets up billing once,
 * launches a purchase from a '|'-separated request, or starts the platform SDK on login, and it
 * passes login and every unmatched command on to SdkManager. A purchase needs cmd 220 to have run
 * first, because that creates billingHelper, and purchase results return to that helper through
 * onActivityResult. Responses to the game are posted to the GL thread, and several lifecycle
 * callbacks are mirrored to SdkManager. finish, destory and toBack each end the process.
 */
package com.velraren.digisoul;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.vending.util.IabHelper;
import com.raldanex.lua.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import unnamed.LoginResultListener;
import unnamed.LoginUiRunnable;
import unnamed.PlatformResponseRunnable;
import unnamed.CallbackResponseRunnable;
import unnamed.InventoryQueryListener;
import unnamed.BillingSetupListener;
import unnamed.ConsumeFinishedListener;
import unnamed.PurchaseFinishedListener;
import unnamed.GameSurfaceView;
import unnamed.PermissionHelper;
import unnamed.UserSession;
import unnamed.SdkBridge;
import unnamed.PlatformSdk;
import unnamed.SystemInfoProvider;
import unnamed.PlatformResponder;
import unnamed.SdkManager;
import unnamed.ResumeRunnable;

public class AppActivity extends Cocos2dxActivity implements SystemInfoProvider, PlatformResponder
{
    /**
     * Reads the flag that the cmd 4028 branch sets when a login is reported.
     */
    public static boolean isLoggedIn(AppActivity activity){
        return activity.loggedIn;
    }

    @Override
    public String[] getVersionInfo() {
        return Cocos2dxHelper.SystemInfoHelper.getVersion();
    }

    @Override
    public String getDisplayMetricsInfo() {
        return Cocos2dxHelper.SystemInfoHelper.getDisplayMetrics();
    }

    @Override
    public String getApplicationName() {
        return Cocos2dxHelper.SystemInfoHelper.getApplicationName();
    }

    @Override
    public void destory()
    {
        // Command -200 has no branch of its own, so it is forwarded to SdkManager before the
        // framework teardown.
        handlePlatformRequest(0,-200,"");
        super.destory();
        // Waits 500 ms before the process is ended, and an interrupt is only printed, so the exit
        // still follows.
        try{
            Thread.sleep(500);
        }catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {}
        ActivityManager am = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
        // restartPackage is followed by System.exit(0), so this method never returns normally.
        am.restartPackage(getPackageName());
        System.exit(0);
    }

    @Override
    public String getImei() {
        return Cocos2dxHelper.SystemInfoHelper.getJarWorldIMEI();
    }

    // close Navigation bar
    @SuppressLint("NewApi")
    public void setFullscreenMode(){
        final View decorView = this.getWindow().getDecorView();
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        // IMMERSIVE_STICKY (API 19 and up) keeps the bars hidden after a swipe shows them briefly,
        // while older versions only get LOW_PROFILE dimming. This runs from onCreate, onResume and
        // every focus gain.
        if (Build.VERSION.SDK_INT >= 19) uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        else uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiFlags);
    }

    @Override
    public void finish()
    {
        super.finish();
        // super.finish runs first, then destory ends the process, so finishing the activity exits
        // the app.
        destory();
    }

    public int gasCount;
    public void onDriveButtonClicked(View unused) {
        // Zero or negative gas shows the alert and leaves the count unchanged.
        if (gasCount <= 0) {
            showAlert("Oh, no! You are out of gas! Try buying some!");
        }
        else {
            --gasCount;
            updateGasDisplay();
        }
    }

    public void updateGasDisplay() {
    }

    /**
     * Guards cmd 220 so the IabHelper is created and set up at most once.
     */
    public boolean billingSetupStarted = false;
    public boolean loggedIn = false;

    public final void startBillingSetup()
    {
        Log.d("Google Billing", "Creating IAB helper.");
        String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(false);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("Google Billing", "Starting setup.");
        // The setup result arrives asynchronously in BillingSetupListener, which is handed this
        // activity.
        billingHelper.startSetup(new BillingSetupListener(this));

    }

    /**
     * Null until cmd 220 runs, and onActivityResult checks for that before using it.
     */
    public IabHelper billingHelper;
    public String 	pendingPurchaseToken = null;
    public static String premiumSku = "premium";
    public static String gasSku = "gas";
    /**
     * Set by cmd 10: false for codes 1 and 101, true for every other number.
     */
    public boolean gasPurchaseBlocked = false;
    public String purchaseExtraData;
    public String gasOrderInfo;
    public String gasOrderId;
    /**
     * buyGas launches a purchase only when this is true, and otherwise it just logs.
     */
    public boolean billingReady = false;
    /**
     * Indexed by field 9 of a cmd 40 request. An index past the last entry throws
     * ArrayIndexOutOfBoundsException in buyGas.
     */
    public String[] skuIds = {"","1361890868","1361890853","1361890207","1361889864","1361888825",
            "1361888814","1361885984"};

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener queryInventoryListener = new InventoryQueryListener(this);

    // Callback for when a consumption is finished
    public IabHelper.OnConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(this);

    // Callback for when a purchase is finished
    public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);

    public void buyGas(int number) {
        // gasSku is static, so the chosen id is shared by every instance.
        gasSku = skuIds[number];
        System.out.println("SKU_GAS===" + gasSku);

        Log.d("Google Billing", "Buy gas button clicked.");
        // launch the gas purchase UI flow.
        // We will be notified of completion via purchaseFinishedListener
        Log.d("Google Billing", "Launching purchase flow for gas.");

        if (billingReady)
        {
            try {
                // Request code 10001 ties this flow to the result that onActivityResult passes to
                // billingHelper. If a flow is already in progress, IabAsyncInProgressException is
                // printed and no purchase starts.
                billingHelper.launchPurchaseFlow((Activity)(Cocos2dxActivity.getContext()), gasSku, 10001, purchaseFinishedListener, purchaseExtraData);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }}
        else
            Log.d("Google Billing", "google初始化失败了");
    }

    public void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("Google Billing", "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages -1000 and -1001 bypass the base handler and reach SdkManager through the
        // default branch of handlePlatformRequest with empty params.
        if (msg.what ==-1000 || msg.what == -1001){
            handlePlatformRequest(0,msg.what,"");
            return;

        }
        super.handleMessage(msg);
    }

    @Override
    public void handlePlatformRequest(int seq, int cmd, String params) {
        System.out.println(cmd + "||||" + params);
        // cmd selects the action, and anything not matched below, including cmd 10, ends up
        // forwarded to SdkManager.
        if (cmd == 192) {
            openWebview(params);
        } else if (cmd == 2603) {
            // toBack(true) reports type 210 to Lua and then kills the process.
            toBack(true);
            System.gc();
        } else if (cmd == 220) {
            if (!billingSetupStarted)
            {
                startBillingSetup();
                billingSetupStarted = true;
            }

        } else if ((cmd == 3000) || (cmd == 4009) || (cmd == 4010) || (cmd == 4012)) {
            // nothing to do for these commands
        }
        else if (cmd == 40){
            // Needs at least ten '|' fields: 0 is the extra data, 1 the order id, 2 the order info
            // and 9 the skuIds index. Example: "x|o1|info|a|b|c|d|e|f|3" buys skuIds[3]. Fewer
            // fields throw ArrayIndexOutOfBoundsException, and a non-numeric field 9 throws
            // NumberFormatException.
            String[] fields = params.split("\\|");
            int idx = Integer.parseInt(fields[9]);
            purchaseExtraData=fields[0];
            gasOrderInfo=fields[2];
            gasOrderId = fields[1];
            buyGas(idx);
        } else if(cmd == 4028) {
            // Needs at least two comma fields, and three when field 1 is "login". For example,
            // "a,login,u42" logs in user u42. Whatever field 1 holds, the request is still
            // forwarded to SdkManager below.
            String[] infos = params.split("\\,");
            if (infos[1].equals("login"))
            {
                loggedIn = true;
                UserSession.onLogin(getApplicationContext(),infos[2]);
                // The SDK is initialized, handed the current intent through onNewIntent, given a
                // listener and started, in that order, before UI work is posted to the main
                // thread.
                PlatformSdk.initialize(Cocos2dxActivity.getContext());
                onNewIntent(((Activity) Cocos2dxActivity.getContext()).getIntent());
                PlatformSdk.setListener(Cocos2dxActivity.getContext(), new LoginResultListener(this));
                PlatformSdk.start((Activity) Cocos2dxActivity.getContext(), "", null);
                runOnUiThread(new LoginUiRunnable(this));
            }
            SdkManager.getInstance().handlePlatformRequest(seq, cmd, params);
        } else {
            if (cmd == 10) {
                // params must be a plain integer here, or a NumberFormatException escapes before
                // forwarding.
                int reg =Integer.parseInt(params);
                if (reg ==1||reg ==101){
                    gasPurchaseBlocked = false;
                }
                else
                {
                    gasPurchaseBlocked = true;
                }
            }

            System.out.println("99999999999999999");

            SdkManager.getInstance().handlePlatformRequest(seq, cmd, params);
        }

    }

    @Override
    public void handlePlatformResponse(final int type,final String data,final int reqid) {
        // Posts the response to the GL thread instead of handling it on the caller's thread.
        runOnGLThread(new PlatformResponseRunnable(this, type, data, reqid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Google Billing", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data) ) {
            Log.d("Google Billing", "onActivityResult handled by IABUtil.");
        }
        // for permission check
        PermissionHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setFullscreenMode();

        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Permission checking starts before the SDK bridge is built.
        PermissionHelper.getInstance().checkPermissions(this);

        String[] projectInfo = {getString(R.string.app_name)};

        // The activity fills three arguments, since it is both SystemInfoProvider and
        // PlatformResponder, and the new SdkBridge is not kept in a field.
        new SdkBridge(this, this, this, projectInfo);
    }

    public void handleGameState(final boolean bHide)
    {
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView()
    {
        super.onCreateView();
        Cocos2dxGLSurfaceView glSurfaceView = new GameSurfaceView(this);
        // Requests 5-6-5 bit RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SdkManager.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also called directly by the cmd 4028 login branch with the activity's current intent.
        PlatformSdk.handleIntent(Cocos2dxActivity.getContext(), intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        SdkManager.getInstance().onPause();
        // SdkManager is paused before UserSession, and onStop forwards nothing.
        UserSession.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setFullscreenMode();
        SdkManager.getInstance().onResume();
        // Fullscreen flags are applied again on every resume, then SdkManager resumes and
        // ResumeRunnable is posted to the UI thread.
        runOnUiThread(new ResumeRunnable(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        SdkManager.getInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**监听焦点每次活动获得焦点时设置成全屏沉浸模式*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            setFullscreenMode();
        }
    }

    @Override
    public void toBack(boolean isAnnouce){
        super.toBack(isAnnouce);
        // Type 210 reaches Lua only if a handler is registered, and it is sent just before this
        // process kills itself.
        LuaJavaBridge.handlePlatformResponse(210,"",0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void showExitConfirmDialog()
    {
        // The Chinese title, message and button labels ask whether to quit the game, with confirm
        // and cancel buttons.
        showExitDialog("提示", "是否退出游戏？", "确定", "取消");
    }

    @Override
    public void dispatchPlatformResponse(final int type, final String data, final int reqid) {
        // Same GL-thread hop as handlePlatformResponse, but it runs CallbackResponseRunnable
        // instead.
        runOnGLThread(new CallbackResponseRunnable(this, type, data, reqid));
    }

}
