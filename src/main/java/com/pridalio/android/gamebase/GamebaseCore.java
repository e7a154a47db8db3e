/*
 * Central singleton that sets up the SDK's modules and sends the public API calls to them.
 * activeApp must first store the application context. initialize then runs on the main thread: it
 * saves the configuration in GamebaseSystemInfo, sets up the web socket manager, clears and
 * recreates modules, and waits for the language module. Next it connects the socket, fetches
 * launching info and initializes auth, analytics, purchase, push and reporting, setting the
 * initialized flag only when every step succeeds. Nested static helpers keep the caller's activity
 * in a weak reference, check that flag, often request a fresh launching status, and forward to the
 * shared module fields.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.nhncloud.android.NhnCloudSdk;
import com.nhncloud.android.logger.LogLevel;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.listener.LoginEventListener;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseErrorUtil;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ObjectValidator;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utils;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.internal.listeners.DataListener;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.TermsRequester;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastiap.ToastIapRequester;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerRequester;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.toastpush.ToastPushRequester;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;

/**
 * <p>
 * GamebaseCore is core class of Gamebase.
 * </p>
 */
public final class GamebaseCore {

    /**
     * Log tag that every Logger call in this class passes.
     */
    private static final String TAG = "GamebaseCore";

    /**
     * Error domain for the errors this class builds itself, such as codes 1, 3 and 32. Failures
     * derived from a launching status use USER_ACTION_LAUNCHING instead.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";

    /**
     * Domain for errors built from a non-2xx launching status. Both the inner cause holding the
     * status code and the wrapping code 3701 error carry it.
     */
    private static final String USER_ACTION_LAUNCHING = "Launching";

    /**
     * Application context. Only activeApp assigns it and nothing here clears it, so once set it
     * stays. initialize fails with code 32 while it is null.
     */
    private Context       appContext;
    /**
     * Weak reference to the activity most recently given to an entry point, so this process-wide
     * singleton does not keep a finished activity alive. getActivity yields null before any
     * activity was set or after it has been collected.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Becomes true only at the end of a fully successful onInitializeDataReady. A repeated
     * initialize sets it back to false, and most helper entry points refuse to work while it is
     * false.
     */
    private boolean       initialized = false;

    /**
     * Created fresh with the socket client in createModules and configured in initializeModules.
     * UserDataHelper uses it without a null check, relying on the initialized flag, which is set
     * only after createModules.
     */
    private AnalyticsManager analyticsManager;
    /**
     * GamebaseAuth singleton. shutdownModules clears its auth listeners, and initializeModules
     * adds them back only after every module has initialized, so a failed round leaves it with
     * none.
     */
    private GamebaseAuth authManager;
    /**
     * LaunchingManager singleton. It holds the launching info read by initializeModules, and
     * AuthHelper asks it for a launching status before login and mapping calls.
     */
    private LaunchingManager launching;
    /**
     * Purchase module, rebuilt on every initializeModules run that gets past the auth step. It is
     * set up from the 'iap' app key and the launching info's IAP id map.
     */
    private GamebaseToastIap toastIap;
    /**
     * Push module, rebuilt in initializeModules from the 'push' app key and the configured push
     * type. PushHelper passes it on as it is, so before initialization it may be null.
     */
    private GamebaseToastPush toastPush;

    /**
     * Created once in the constructor and kept across re-initialization. initialize starts
     * launching only from the completion callback of language.initialize.
     */
    private final GamebaseLanguage language;
    /**
     * Recreated by every createModules call with the socket client. ContactHelper checks it for
     * null after the initialized check.
     */
    private GamebaseContact contact;
    /**
     * Recreated by every createModules call and seeded with the terms sequence, version and update
     * payload last saved in encrypted preferences.
     */
    private GamebaseTerms terms;
    /**
     * Assigned in initializeModules only when apiClient is non-null. Both ImageNoticeHelper entry
     * points check it for null before use.
     */
    private ImageNoticeManager imageNotice;
    /**
     * ModuleManager singleton. createModules calls loadModules on it, and initializeModules later
     * calls initialize with the socket client, executor and ObserverManager.
     */
    private ModuleManager moduleManager;

    /**
     * Thread pool that getExecutor creates lazily and then reuses. It is shared by the web socket
     * manager and ModuleManager.
     */
    private ScheduledExecutorService executor;
    /**
     * Receivers of dispatchResult. As a copy-on-write set, a loop over it sees a stable snapshot
     * even if a listener is added or the set is cleared meanwhile. A listener added twice is held
     * once.
     */
    private CopyOnWriteArraySet<DataListener> dataListeners = new CopyOnWriteArraySet<>();
    
    /**
     * Registered on debugSettings in the constructor, and added as a launching listener on every
     * startLaunching run.
     */
    private final LifecycleListener eventListener;
    /**
     * ObserverManager singleton, handed to ModuleManager.initialize.
     */
    private final ObserverManager systemRegistry;
    
    /**
     * Web socket manager singleton. initialize configures it with the server URL and executor,
     * then createModules stores it here. It is passed to analytics, contact, terms, image notice,
     * purchase and ModuleManager.
     */
    private GamebaseWebSocketManager  apiClient;

    /**
     * Report sink for initialization and auth results. It is null until initializeModules first
     * runs, so every reporting call checks it first. shutdownModules does not clear it, so a
     * report from an earlier round stays until the next initializeModules replaces it.
     */
    private GamebaseInternalReport internalReport;
    /**
     * Created in the constructor and never reassigned here, so WebViewLauncher works before
     * initialize. It also receives every onActivityResult.
     */
    private GamebaseWebViewManager webViewManager;

    /**
     * Debug mode holder, created first in the constructor so that eventListener can be registered
     * on it. DebugModeHelper reads and writes it.
     */
    private final DebugSettings debugSettings;

    // Thread pool
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count. For example, 8 processors give a scheduled pool of
     * 9 core threads.
     */
    private static final int POOL_SIZE = CPU_COUNT + 1;

    // Synchronized singleton instance
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM initializes InstanceHolder, and so runs the private constructor,
         * only on the first getInstance call. Class initialization makes that single creation
         * thread-safe without explicit locks.
         */
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    /**
     * This method is return GamebaseCore instance.
     *
     * @return GamebaseCore instance
     */
    public static GamebaseCore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private constructor.
     * Usually a singleton instance is used so this method is private.
     */
    private GamebaseCore() {
        // debugSettings and eventListener must exist before the addListener call below. Both
        // fields are final and so are set exactly once here.
        debugSettings = new DebugSettings();
        eventListener = new LifecycleListener();
        systemRegistry = ObserverManager.getInstance();
        debugSettings.addListener(eventListener);
        
        // language and webViewManager are built here rather than in createModules, so they outlive
        // shutdownModules and re-initialization.
        language = new GamebaseLanguage();
        webViewManager = new GamebaseWebViewManager();
    }

    /**
     * <p>
     * Executes gamebase initialization asynchronously.
     * The launching info or the error of the initialization is delivered to the callback.
     * </p>
     *
     * @param newContext    activity
     * @param configuration Gamebase initialize configuration
     * @param callback      callback function
     */
    public void initialize(final Activity newContext, final GamebaseConfiguration configuration,
        final GamebaseDataCallback<LaunchingInfo> callback) {
        // A null activity is rejected before anything else, including the main-thread check and
        // any preference write.
        ObjectValidator.checkNotNull(newContext, "activity");

        setActivity(newContext); // This method works well when newContext is not null.

        // The main-thread check runs after the activity has been cached and before any
        // configuration or module state below is changed.
        Utils.ThreadUtil.checkMainThread();
        // Saves the zone type of this attempt in encrypted preferences before the appContext check
        // below.
        PreferencesUtil.putEncryptedString(StorageKeys.initLastUserZoneType, configuration.getZoneType());
        // Every outcome of this initialize call goes through this wrapper: the appContext failure,
        // a socket error, a launching error, a module error and success. It calls the caller's
        // callback and then dispatches the result for reporting.
        GamebaseDataCallback<LaunchingInfo> dataCallback = (data, gbException)
            -> notifyInitialized(callback, newContext, configuration, data, gbException);
        // appContext is set only by activeApp. Without it the error goes through dataCallback, so
        // the failure is still reported via the activity's context.
        if (appContext == null) {
            String message = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
            Logger.e(TAG, message);
            // Fails with code 32 in DOMAIN, with the message appended and an IllegalStateException
            // as cause. Modules and system info are left untouched on this path.
            dataCallback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage(DOMAIN, 32, message,
                    new IllegalStateException(message)));
            return;
        }

        // check if Gamebase is already initialized
        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            // A repeated call is not skipped. It logs, clears the flag so entry points treat the
            // SDK as uninitialized until this round succeeds, and goes on to rebuild everything.
            initialized = false;
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d(TAG, "NHN Cloud SDK Version: " + NhnCloudSdk.getSdkVersion());

        // Configuration values are stored in the shared GamebaseSystemInfo before modules are
        // recreated below. setConfiguration also keeps the whole object.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // Adds the server push foreground-state callback to the application lifecycle hook, and
        // does so on each initialize call.
        ApplicationHook.getInstance().addLifecycleCallback(ServerPushEventManager.getInstance().getForegroundState());

        // A server URL given in the configuration is used first. An empty one falls back to the
        // URL that GamebaseSystemInfo provides.
        String serverUrl = configuration.getServerUrl();
        if (StringUtil.isEmpty(serverUrl)) {
            serverUrl = GamebaseSystemInfo.getInstance().getServerUrl();
        }
        // Configures the socket singleton before createModules stores it in apiClient. Calling
        // getExecutor here creates the shared pool if it does not exist yet.
        GamebaseWebSocketManager.getInstance().initialize(serverUrl, getExecutor());

        // Modules from an earlier round are cleared before new ones are made, so listener lists
        // start empty. On the first call every field is null and each clear step is skipped.
        shutdownModules();
        createModules();
        
        // startLaunching runs only inside language's completion callback, after the language
        // module has set itself up from the application context.
        Runnable mainTask = () -> startLaunching(configuration, dataCallback, newContext);

        // runTask adapts the Runnable to the Kotlin function type that language.initialize
        // expects, which must return Unit.
        language.initialize(newContext.getApplicationContext(), () -> runTask(mainTask));
    }

    /**
     * Runs the task and returns Unit.INSTANCE, because the Kotlin callback type that calls it
     * needs a Unit result.
     */
    private static Unit runTask(Runnable mainTask) {
        mainTask.run();
        return Unit.INSTANCE;
    }

    /**
     * Calls the caller's callback first, then turns the same outcome into a report through
     * reportInitError. A null callback skips only the first step.
     */
    private void notifyInitialized(GamebaseDataCallback<LaunchingInfo> callback, Activity activity,
        GamebaseConfiguration configuration, LaunchingInfo launchingInfo, GamebaseException gbException) {

        if (callback != null) {
            callback.onCallback(launchingInfo, gbException);
        }

        // When activeApp never ran, getContext is null, so the report falls back to the activity's
        // application context. This is the appContext failure path from initialize.
        Context context = getContext();
        if (context != null) {
            reportInitError(context, configuration, launchingInfo, gbException);
        } else {
            reportInitError(activity.getApplicationContext(), configuration, launchingInfo, gbException);
        }
    }

    /**
     * Applies the configured display language and popup setting, registers the listeners that hear
     * about launching updates, and connects the socket. onLaunchingStatus carries on once the
     * connection attempt completes.
     */
    private void startLaunching(GamebaseConfiguration configuration,
        GamebaseDataCallback<LaunchingInfo> dataCallback, Activity newContext) {
        language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());
        // The launching status popup is on only when both switches are true. For example,
        // enablePopup true with enableLaunchingStatusPopup false gives false.
        launching.setLaunchingStatusPopupEnabled(configuration.getUIPopupConfiguration().enablePopup
            && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        // Seven listeners are added on each run: debug settings, event listener, language, auth,
        // contact, terms and the socket client.
        launching.addListener(debugSettings);
        launching.addListener(eventListener);
        launching.addListener(language);
        launching.addListener(authManager);
        launching.addListener(contact);
        launching.addListener(terms);
        launching.addListener(apiClient);
        
        // The RequestInfo from the connection is not used. Only whether an exception arrived
        // decides the next step.
        apiClient.connectSocket((requestInfo, gbException) -> onLaunchingStatus(dataCallback, newContext, configuration, requestInfo, gbException));
    }
    
    /**
     * A socket connection error ends initialization with that error and no launching request.
     * Otherwise launching info is requested for this activity and handled by
     * onInitializeDataReady.
     */
    private void onLaunchingStatus(GamebaseDataCallback<LaunchingInfo> dataCallback,
        Activity newContext, GamebaseConfiguration configuration,
        RequestInfo requestInfo, GamebaseException gbException) {
        if (gbException != null) {
            dataCallback.onCallback(null, gbException);
        } else {
            launching.requestLaunchingInfo(newContext, (data, gbException2)
                -> onInitializeDataReady(dataCallback, newContext, configuration, data, gbException2));
        }
    }
    
    private void onInitializeDataReady(GamebaseDataCallback<LaunchingInfo> callback,
        Activity newContext, GamebaseConfiguration configuration,
        LaunchingInfo data, GamebaseException gbException) {
        // On a launching error, whatever data came back is passed on together with the error, and
        // initialized stays false.
        if (gbException != null) {
            callback.onCallback(data, gbException);
        } else {
            // Modules are initialized only from the success path of requestLaunchingInfo, because
            // initializeModules reads launching info, app keys and launching data without null
            // checks.
            GamebaseException ex = initializeModules(newContext, configuration);
            // A module error ends initialization with null data, even though launching info was
            // fetched. initialized stays false, and modules set up before the failing step remain
            // assigned.
            if (GamebaseErrorUtil.isError(ex)) {
                callback.onCallback(null, ex);
            } else {
                // The flag is set before the caller's callback runs, so code in that callback can
                // already use entry points that check it.
                initialized = true;
                callback.onCallback(data, null);
            }
        }
    }
    

    /**
     * Package-private reader for the flag that every helper consults.
     */
    boolean isInitialized() {
        return initialized;
    }
   
    /**
     * Sets up system info, encrypted preferences, the application lifecycle hook and the app
     * initializer from the application context. initialize depends on it having completed.
     */
    void activeApp(final Context newContext) {
        Logger.d(TAG, "Gamebase.activeApp()");
        ObjectValidator.checkNotNull(newContext, "newContext");
        // The application context is used instead of the given context so that an activity passed
        // in is not kept.
        final Context applicationContext = newContext.getApplicationContext();
        ObjectValidator.checkNotNull(applicationContext, "applicationContext");

        // activeApp is idempotent. appContext is assigned last, so if any step before it throws,
        // a later call retries the whole setup.
        if (appContext != null) {
            Logger.v(TAG, "activeApp() is already called before.");
            return;
        }
        ObjectValidator.checkContext(applicationContext, false);
        // System info is given the language module, which already exists from the constructor.
        GamebaseSystemInfo.getInstance().initialize(applicationContext, language);
        // Preferences are set up here, before initialize writes the zone type and createModules
        // reads the terms state.
        PreferencesUtil.initialize(applicationContext);

        // getApplicationContext is cast to Application for the lifecycle hook.
        ApplicationHook.getInstance().initialize((Application)applicationContext);
        AppInitializer.getInstance().initialize(applicationContext);
        appContext = applicationContext;
    }

    /**
     * Null until activeApp has completed.
     */
    public Context getContext() {
        return appContext;
    }
    
    /**
     * Creates the pool on the first call and returns that same instance afterwards. This class
     * never shuts it down.
     */
    ScheduledExecutorService getExecutor() {
        if (executor == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + POOL_SIZE + ")");
            executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
        }
        return executor;
    }

    /**
     * Null until initializeModules has run once. Afterwards it holds the report of the latest run.
     */
    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }
    
    /**
     * Null until initialize reaches createModules.
     */
    public GamebaseContact getContact() {
    	return contact;
    }
    
    /**
     * Null before any activity was cached or once the cached one has been collected.
     */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * A null activity leaves the earlier reference in place, so helpers can pass on whatever
     * activity they received without checking it.
     */
    private void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        activityRef = new WeakReference<>(activity);
    }

    /**
     * Null until an initializeModules run gets past the auth step.
     */
    public GamebaseToastIap getToastIap() {
        return toastIap;
    }
    
    /**
     * Null until initialize reaches createModules.
     */
    public AnalyticsManager getAnalytics() {
        return analyticsManager;
    }
    
    /**
     * Forwards the result to auth, then launching, then the web view manager. Managers not yet
     * created are skipped, so this is harmless before initialize.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }

        if (launching != null) {
            launching.onActivityResult(requestCode, resultCode, data);
        }

        if (webViewManager != null) {
            webViewManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Singletons are read into fields, while analytics, contact and terms get new instances on
     * each call. loadModules runs before contact and terms are built, and all the server-facing
     * modules share apiClient.
     */
    private void createModules() {
        
        launching = LaunchingManager.getInstance();
        apiClient = GamebaseWebSocketManager.getInstance();
        authManager = GamebaseAuth.getInstance();
        analyticsManager = new AnalyticsManager(apiClient);
        
        moduleManager = ModuleManager.getInstance();
        moduleManager.loadModules();
        
        contact = new GamebaseContact(apiClient);
        
        // The defaults -1 and null are what GamebaseTerms receives when no earlier terms state was
        // saved in encrypted preferences.
        int lastSeq = PreferencesUtil.getEncryptedInt(StorageKeys.termsSequence, -1);
        String lastVer = PreferencesUtil.getEncryptedString(StorageKeys.termsVersion, null);
        String payload = PreferencesUtil.getEncryptedString(StorageKeys.termsUpdatePayload, null);
        terms = new GamebaseTerms(apiClient, lastSeq, lastVer, payload);
    }

    /**
     * Drops every data listener, including a report added by an earlier initializeModules run.
     */
    private void clearListeners() {
        dataListeners.clear();
    }

    /**
     * Walks from the launching manager to its launching info and then to the client, returning
     * null as soon as a link is missing. The two getters below build on it.
     */
    private LaunchingTcgbClient getTcgbClient(final LaunchingManager lc) {
        if (lc == null) {
            return null;
        }

        LaunchingInfo launchingInfo = lc.getLaunchingInfo();

        if (launchingInfo == null) {
            return null;
        }
        return launchingInfo.getTcgbClient();
    }

    /**
     * Null whenever the launching client chain is incomplete. GamebaseInternalReport accepts that
     * null too.
     */
    private LaunchingStability getLaunchingStability(final LaunchingManager lc) {
        LaunchingTcgbClient client = getTcgbClient(lc);
        if (client == null) {
            return null;
        }
        return client.getStability();
    }

    /**
     * Null whenever the launching client chain is incomplete. syncNhnCloudPolicies then skips the
     * policy update.
     */
    private LaunchingInnerCommonIndicator getInnerCommonIndicator(final LaunchingManager lc) {
        LaunchingTcgbClient client = getTcgbClient(lc);
        if (client == null) {
            return null;
        }
        return client.getInnerCommonIndicator();
    }

    /**
     * Returns the first module error and stops there, leaving later modules as they were; null
     * means every step succeeded. The report is built first, and listener wiring happens only
     * after auth, purchase and push have all initialized.
     */
    private GamebaseException initializeModules(final Activity newContext,
        final GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        // A new report is built on each run from the launching stability and app type code of the
        // fresh launching info. getLaunchingInfo is non-null on this success path.
        internalReport = new GamebaseInternalReport(getContext(),
            getLaunchingStability(launching),
            configuration.getZoneType(),
            launching.getLaunchingInfo().getAppTypeCode());
        
        // The ban popup is enabled only when both the global popup switch and the ban popup switch
        // are true. The sandbox flag comes from launching.
        GamebaseException error = authManager.initialize(
            appContext,
            launching.isSandbox(),
            configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableBanPopup);
        if (GamebaseErrorUtil.isError(error)) {
            return error;
        }
        
        // Analytics is configured from the same configuration object. No error is checked for this
        // step.
        analyticsManager.initialize(configuration);
        
        // ModuleManager gets the socket client, the shared executor and the ObserverManager.
        moduleManager.initialize(apiClient, getExecutor(), systemRegistry);
        
        // When apiClient is null, imageNotice keeps whatever it held before.
        if (apiClient != null) {
            imageNotice = new ImageNoticeManager(apiClient);
        }
        
        // The purchase setup combines the launching IAP id map and the 'iap' app key with the
        // store code, zone type and sandbox flag.
        Map<String, String> iapIdMap = launching.getLaunchingInfo().getIapIdMap();
        String iapConfig = launching.getAppKey("iap");
        GamebaseToastIapConfiguration iapConfiguration = new GamebaseToastIapConfiguration(
            newContext, iapConfig, iapIdMap, configuration.getStoreCode(), configuration.getZoneType(), launching.isSandbox());
        // A new purchase module replaces any earlier one before its initialize result is checked,
        // so after a failure the field holds the failed instance.
        toastIap = new GamebaseToastIap(newContext, apiClient, iapConfiguration);
        error = toastIap.initialize();
        if (GamebaseErrorUtil.isError(error)) {
            return error;
        }

        // Push settings take the 'push' app key, the push type and the zone type.
        GamebaseToastPushInitSettings initSettings = new GamebaseToastPushInitSettings(
            launching.getAppKey("push"),
            configuration.getPushType(),
            configuration.getZoneType());

        // The push module gets the push type upper-cased, while initSettings keeps it as
        // configured.
        toastPush = new GamebaseToastPush(newContext,
            configuration.getPushType().toUpperCase(), initSettings);

        error = toastPush.initialize();
        if (GamebaseErrorUtil.isError(error)) {
            return error;
        }

        // These four listeners, plus the login lambda, are added only on a fully successful run.
        // Because shutdownModules cleared the auth listeners, a failed round leaves none.
        authManager.addAuthListener(launching);
        authManager.addAuthListener(analyticsManager);
        authManager.addAuthListener(moduleManager);
        authManager.addAuthListener(terms);
        // Each login event also updates the NhnCloudSdk user id and optional policies through
        // syncNhnCloudPolicies.
        authManager.addAuthListener((LoginEventListener) (token, providerName, thirdIdPCode) -> syncNhnCloudPolicies(token, providerName, thirdIdPCode));

        // Both toastIap and the report listen for system info changes.
        // removeAllOnSystemInfoListener in shutdownModules drops them on the next round.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap);
        toastIap.setAnalyticsManager(analyticsManager);
        
        // The report joins dataListeners, so later initialize results reach it through
        // dispatchResult. reportInitError checks this membership so that it does not send a result
        // twice.
        addListener(internalReport);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport);
        // The same new report is given to server push, auth, module manager, purchase, push,
        // analytics, terms and launching.
        ServerPushEventManager.getInstance().setInternalReport(internalReport);
        authManager.setInternalReport(internalReport);
        moduleManager.setInternalReport(internalReport);
        toastIap.setInternalReport(internalReport);
        toastPush.setInternalReport(internalReport);
        analyticsManager.setInternalReport(internalReport);
        terms.setInternalReport(internalReport);
        launching.setInternalReport(internalReport);

        return null;
    }

    /**
     * Sets the NhnCloudSdk user id on every login. Optional policies are applied only when the
     * launching indicator exists and its use flag is true; a false flag leaves the policies as
     * they were, even though the list is built.
     */
    private void syncNhnCloudPolicies(AuthToken authToken, String providerName, String thirdIdPCode) {
        NhnCloudSdk.setUserId(authToken.getUserId());
        List<String> options = new ArrayList<>();
        LaunchingInnerCommonIndicator indicator = getInnerCommonIndicator(launching);
        if (indicator != null) {
            options.addAll(indicator.getOptionalPolicies());
            if (indicator.isUseFlag()) {
                NhnCloudSdk.setOptionalPolicies(options);
            }
        }
    }

    /**
     * The null checks let the first initialize run before any module exists. Listener sets kept
     * outside the modules are cleared too: dataListeners, system info listeners and server push
     * listeners.
     */
    private void shutdownModules() {
        if (launching != null) {
            launching.clear();
        }

        if (authManager != null) {
            authManager.clearAuthListeners();
        }

        if (toastIap != null) {
            toastIap.clear();
        }

        // Clearing dataListeners removes any earlier report. Until initializeModules adds the new
        // one, reportInitError gives the result to internalReport directly.
        clearListeners();
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        ServerPushEventManager.getInstance().clearListeners();

        if (moduleManager != null) {
            moduleManager.clear();
        }

        if (toastPush != null) {
            toastPush.clear();
        }

        if (analyticsManager != null) {
            analyticsManager.clear();
        }

        if (terms != null) {
            terms.clear();
        }
    }

    /**
     * Only initializeModules adds a listener, and the set ignores a duplicate add.
     */
    private void addListener(final DataListener listener) {
        dataListeners.add(listener);
    }
    
    /**
     * Delivers the same object to every listener. The copy-on-write set lets a listener change the
     * set during the loop without breaking it.
     */
    private <T> void dispatchResult(T data) {
        for (DataListener listener : dataListeners) {
            listener.onResult(data);
        }
    }
    
    /**
     * The appContext parameter hides the field and is used only for the temporary report built
     * when no report exists yet.
     */
    private void reportInitError(Context appContext, GamebaseConfiguration configuration,
        LaunchingInfo launchingInfo, GamebaseException gbException) {
        
        final GamebaseCoreDataInitializeResult result = new GamebaseCoreDataInitializeResult(
            configuration, launchingInfo, gbException);
        // When internalReport is in dataListeners, this dispatch is how it receives the result,
        // and neither branch below applies to it.
        dispatchResult(result);
        
        // When initialization failed before initializeModules created a report, a temporary
        // report is built without stability or app type data. Its only use is to send this result
        // once it is prepared.
        if (internalReport == null) {
            new GamebaseInternalReport(appContext, null, configuration.getZoneType(), null)
                .prepare(report -> sendReport(result, report));
        } else if (!dataListeners.contains(internalReport)) {
            // A report left from a failed initializeModules or an earlier round is not a
            // listener, so it is given the result directly.
            internalReport.onResult(result);
        }
    }
    
    /**
     * Returns Unit.INSTANCE because the Kotlin callback of prepare needs a Unit result.
     */
    private static Unit sendReport(GamebaseCoreDataInitializeResult result, GamebaseInternalReport report) {
        report.onResult(result);
        return Unit.INSTANCE;
    }
    
    /**
     * Counts 200 through 299 as success: 200 and 299 pass, while 199 and 300 fail. Launching
     * status codes are checked with it before auth and mapping calls.
     */
    public static boolean isSuccessCode(final int code) {
        if (code >= 200 &&
            code < 300) {
            return true;
        }
        return false;
    }
    
    /**
     * Static entry points for the contact module. Both fail with code 1 in DOMAIN when
     * initialization has not finished or when contact is null, and a null configuration is
     * replaced by a default built one.
     */
    public static class ContactHelper {
        @InitializationRequired
        static void requestContact(final ContactConfiguration configuration, final GamebaseDataCallback<String> callback) {
            
            // The initialized check comes before the contact null check, so an uninitialized call
            // always reports the initialization message.
            if (getInstance().isInitialized() == false) {
                String message = "Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                if (callback != null) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message);
                    callback.onCallback(null, error);
                }
                return;
            }
            
            if (getInstance().contact == null) {
                String message = "'GamebaseCore.getInstance().contact' is null";
                Logger.w(TAG, message);
                if (callback != null) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message);
                    callback.onCallback(null, error);
                }
                return;
            }
            
            // A local copy lets a null configuration be swapped for a default without reassigning
            // the final parameter.
            ContactConfiguration config = configuration;
            if (configuration == null) {
                config = ContactConfiguration.newBuilder().build();
            }
            
            // The caller's callback gets the contact key or error unchanged. A null callback is
            // tolerated in every path.
            getInstance().contact.requestContactURL(config, (contactKey, error)
                -> notifyContactResult(callback, contactKey, error));
        }
        
        private static void notifyContactResult(GamebaseDataCallback<String> callback,
            String contactKey, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(contactKey, error);
            }
        }
        
        /**
         * Same checks and default configuration as requestContact. The activity is cached only
         * after both checks pass, and the caller learns only of the close error.
         */
        @ActivityCacheRequired
        @InitializationRequired
        static void showContact(final Activity activity, final ContactConfiguration configuration, final GamebaseCallback closeCallback) {
            
            if (getInstance().isInitialized() == false) {
                String message = "Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                if (closeCallback != null) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message);
                    closeCallback.onCallback(error);
                }
                return;
            }
            
            if (getInstance().contact == null) {
                String message = "'GamebaseCore.getInstance().contact' is null";
                Logger.w(TAG, message);
                if (closeCallback != null) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message);
                    closeCallback.onCallback(error);
                }
                return;
            }
            
            // Caching happens after the guards, so a rejected call does not replace activityRef.
            getInstance().setActivity(activity);
            
            ContactConfiguration config = configuration;
            if (configuration == null) {
                config = ContactConfiguration.newBuilder().build();
            }
            
            getInstance().contact.openContact(activity, config, error ->
                notifyContactClosed(closeCallback, error));
        }
        
        /**
         * Passes the close error on as it is, skipping a null callback.
         */
        private static void notifyContactClosed(GamebaseCallback callback, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }
        }
    } // ContactHelper

    /**
     * Static entry points for image notices, built on the imageNotice module that exists only
     * after a successful module setup.
     */
    public static class ImageNoticeHelper {
        @ActivityCacheRequired
        @InitializationRequired
        static void showImageNotice(Activity newContext, ImageNoticeConfiguration noticeConfiguration, GamebaseCallback closeCallback, GamebaseDataCallback<String> eventCallback) {
            // Checks run in order: initialization, then the module, then the activity. The first
            // two fail with code 1 and a null activity with code 3; only the last two append a
            // message.
            if (Gamebase.isInitialized() == false) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newError(DOMAIN, 1));
                }
                return;
            }
            
            if (getInstance().imageNotice == null) {
                String message = "'GamebaseCore.getInstance().imageNotice' is null";
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message));
                }
                return;
            }
            
            if (newContext == null) {
                String message = "activity is null";
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, message));
                }
                return;
            }
            
            // The activity is cached only after all three checks pass.
            getInstance().setActivity(newContext);
            
            getInstance().imageNotice.showImageNotice(newContext, noticeConfiguration, closeCallback, eventCallback);
        }
        
        /**
         * Has no initialization check. When the module is missing it logs and sends an internal
         * report instead of throwing.
         */
        @ActivityCacheRequired
        static void closeImageNotice(final Activity newContext) {
            if (getInstance().imageNotice == null) {
                String message = "'GamebaseCore.getInstance().imageNotice' is null";
                // The internal report is sent under the name closeImageNotices, with the message
                // and no error or extra data.
                GamebaseInternalReportKt.sendInternalReport("closeImageNotices", message, null, null);
                Logger.w(TAG, message);
                return;
            }
            
            getInstance().setActivity(newContext);
            
            getInstance().imageNotice.closeImageNotices(newContext);
        }
    } // ImageNoticeHelper
    
    /**
     * Web view entry points work without initialization, because webViewManager is created in the
     * constructor.
     */
    public static class WebViewLauncher {
        
        @ActivityCacheRequired
        public static void openBrowser(final Activity activity, final String url) {
            // The activity is cached before the browser is opened, whatever happens in the
            // manager.
            getInstance().setActivity(activity);
            getInstance().webViewManager.openBrowser(activity, url);
        }
        
        @ActivityCacheRequired
        public static void openWebViewWithOptions(Activity activity, String url, GamebaseWebViewConfiguration config, GamebaseCallback closeCallback, List<String> useSchemeList, GamebaseDataCallback<String> schemeCallback) {

            getInstance().setActivity(activity);
            // Passes the close callback, the list of schemes to watch and the scheme callback to
            // the manager as given.
            getInstance().webViewManager.openWebView(activity, url, config, closeCallback, useSchemeList, schemeCallback);
        }
        
        @ActivityCacheRequired
        public static void closeWebView(Activity activity) {
            // The activity is cached before the null guard, so even a skipped close updates
            // activityRef.
            getInstance().setActivity(activity);

            if (getInstance().webViewManager == null) {
                return;
            }

            // The web view is closed with Activity.RESULT_OK as its result code.
            getInstance().webViewManager.closeWebView(activity, Activity.RESULT_OK);
        }
        
        /**
         * Passes the code to the manager as a user scheme event for the given web view. It neither
         * checks initialization nor caches an activity.
         */
        public static void attachWebView(WebView webView, String code) {
            if (getInstance().webViewManager == null) {
                return;
            }
            getInstance().webViewManager.processUserSchemeEvent(webView, code);
        }

    } // WebViewLauncher
    
    /**
     * These entry points cache the activity and pass the initialized flag and the current terms
     * module to TermsRequester. They do no checks of their own.
     */
    static class TermsHelper {
        // 약관동의
        @ActivityCacheRequired
        @InitializationRequired
        static void showTerms(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
            getInstance().setActivity(activity);
            
            TermsRequester.showTermsView(getInstance().isInitialized(), getInstance().terms, activity, configuration, callback);
        }
        
        // 새 약관 존재여부 확인
        @ActivityCacheRequired
        @InitializationRequired
        static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            getInstance().setActivity(activity);
            
            TermsRequester.queryTerms(getInstance().isInitialized(), getInstance().terms, callback);
        }
        
        // 새 약관 업데이트
        @ActivityCacheRequired
        @InitializationRequired
        static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
            getInstance().setActivity(activity);
            
            TermsRequester.updateTerms(getInstance().isInitialized(), getInstance().terms, configuration, callback);
        }
        
        /**
         * Has no initialization check; terms is passed on as it stands, which is null before
         * createModules has run.
         */
        static boolean isTermsAgreed() {
            return TermsRequester.isTermsAgreed(getInstance().terms);
        }
        
    } // TermsHelper
    
    /**
     * Display language access through the shared language module. Both methods refuse to work
     * before initialization completes, logging a warning.
     */
    public static class LanguageHelper {
        public static void setDisplayLanguage(String languageCode) {
            if (getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            
            // Overrides the display language that startLaunching took from the configuration.
            getInstance().language.setDisplayLanguageCode(languageCode);
        }
        
        public static String getDisplayLanguage() {
            if (getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                // Callers get null, not the stored code, while the SDK is not initialized.
                return null;
            }
            
            return getInstance().language.getDisplayLanguageCode();
        }
    } // LanguageHelper
    
    
    /**
     * Analytics user data management.
     */
    public static class UserDataHelper {
        /**
         * Setting game user data
         * 
         * @param userData user data
         */
        @InitializationRequired
        static void setUserData(GameUserData userData) {
            if (getInstance().isInitialized() == false) {
                final String message = "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return;
            }
            // analyticsManager was created in createModules before the flag could become true, so
            // the dereference follows the initialized check.
            getInstance().analyticsManager.setGameUserData(userData);
        }

        /**
         * Tracking level up event
         * 
         * @param levelUpData level up event data
         */
        @InitializationRequired
        static void traceLevelUp(LevelUpData levelUpData) {
            if (getInstance().isInitialized() == false) {
                final String message = "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return;
            }
            // Passes the level-up data to analytics once the same initialized check has passed.
            getInstance().analyticsManager.traceLevelUp(levelUpData);
        }
    }
    
    /**
     * Pass-through to ToastLoggerRequester. None of these methods checks the initialized flag, so
     * logging can be set up and used before initialize.
     */
    public static final class LoggerHelper {
        public static void initLogger(final Context context, final LoggerConfiguration config) {
            ToastLoggerRequester.initialize(context, config);
        }
        
        public static void logMessage(final LogLevel level, final String message) {
            ToastLoggerRequester.log(level, message);
        }
        
        public static void logFormatted(final LogLevel level, final String format, final Object... args) {
            // The format and arguments go to the logger as given; formatting is left to
            // ToastLoggerRequester.
            ToastLoggerRequester.log(level, format, args);
        }
        
        public static void logWithFields(final LogLevel level, final String message, final Map<String, String> fields) {
            ToastLoggerRequester.log(level, message, fields);
        }
        
        static void setLogField(final String key, final Object value) {
            ToastLoggerRequester.setUserField(key, value);
        }
        
        static void setLogListener(final LoggerListener listener) {
            ToastLoggerRequester.setLoggerListener(listener);
        }
    }

    /**
     * Push entry points cache the activity and pass the current toastPush, which may be null, to
     * ToastPushRequester. They leave the initialization and login checks to it.
     */
    public static final class PushHelper {
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void registerPush(final Activity activity, final PushConfiguration pushConfiguration,
            final GamebaseCallback callback) {
            getInstance().setActivity(activity);
            // This overload passes no notification options.
            ToastPushRequester.registerPush(getInstance().toastPush, activity, pushConfiguration, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void queryTokenInfo(final Activity activity, final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            getInstance().setActivity(activity);
            ToastPushRequester.queryTokenInfo(getInstance().toastPush, activity, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void registerPush(final Activity activity, final PushConfiguration pushConfiguration,
            final GamebaseNotificationOptions notificationOptions, final GamebaseCallback callback) {
            getInstance().setActivity(activity);
            // Same as the other registerPush, with notification options added.
            ToastPushRequester.registerPush(getInstance().toastPush, activity, pushConfiguration, notificationOptions,
                callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void queryPush(final Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
            getInstance().setActivity(activity);
            ToastPushRequester.queryPush(getInstance().toastPush, activity, callback);
        }

        /**
         * Takes a plain Context and caches no activity.
         */
        static GamebaseNotificationOptions getNotificationOptions(final Context context) {
            return ToastPushRequester.getNotificationOptions(getInstance().toastPush, context);
        }

        static void queryNotificationAllowed(final Context context, final GamebaseDataCallback<Boolean> callback) {
            ToastPushRequester.queryNotificationAllowed(getInstance().toastPush, context, callback);
        }
    }

    /**
     * Purchase entry points cache the activity and pass the current toastIap, which may be null,
     * to ToastIapRequester. They do no checks of their own.
     */
    public static final class PurchaseHelper {
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestPurchase(final Activity activity, final String gamebaseProductId,
            final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().setActivity(activity);
            // The product-id overload without a payload passes null as the payload.
            ToastIapRequester.requestPurchase(getInstance().toastIap, activity, gamebaseProductId, null, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestItemListPurchasable(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            getInstance().setActivity(activity);
            ToastIapRequester.requestItemListPurchasable(getInstance().toastIap, activity, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestItemListOfNotConsumed(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            getInstance().setActivity(activity);
            ToastIapRequester.requestItemListOfNotConsumed(getInstance().toastIap, activity, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestItemListAtIAPConsole(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            getInstance().setActivity(activity);
            ToastIapRequester.requestItemListAtIAPConsole(getInstance().toastIap, activity, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestRetryTransaction(final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            getInstance().setActivity(activity);
            ToastIapRequester.requestRetryTransaction(getInstance().toastIap, activity, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestPurchase(final Activity activity, final String gamebaseProductId, final String payload,
            final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().setActivity(activity);
            // Same as the overload above, with a caller-supplied payload string.
            ToastIapRequester.requestPurchase(getInstance().toastIap, activity, gamebaseProductId, payload, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestPurchase(final Activity activity, final long itemSeq,
            final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().setActivity(activity);
            // Buys by numeric item sequence instead of by product id.
            ToastIapRequester.requestPurchase(getInstance().toastIap, activity, itemSeq, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void requestActivatedPurchases(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            getInstance().setActivity(activity);
            ToastIapRequester.requestActivatedPurchases(getInstance().toastIap, activity, callback);
        }
    }
    
    
    /**
     * Auth entry points. Those given an activity cache it, and most fail with code 1 in DOMAIN
     * before initialization. Login and mapping calls first request a launching status, where a
     * non-2xx code becomes a code 3701 error wrapping it. In every notify helper the caller's
     * callback runs before the internal report.
     */
    public static final class AuthHelper {
        /**
         * <p>
         * Login with the given provider.<br>
         * - User can use {@link #getAccessToken()} method to get logged user's access token. <br>
         * - What should a developer do if the exception occurs at this step? : The exception may occur when there is no network
         * connection. So user should call this method again soon or later.
         * </p>
         *
         * @param providerName provider name you want to use for login
         * @param additionalParameter additional login parameters
         * @param callback callback function
         */
        @ActivityCacheRequired
        @InitializationRequired
        public static void login(final Activity activity, final String providerName, final Map<String,Object> additionalParameter, final GamebaseDataCallback<AuthToken> callback) {
            // The activity is cached before the initialization check, so even a rejected login
            // updates activityRef.
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "login() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                // Code 1 without an appended message. The warning text goes only to the log.
                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                // The failure is reported only if a report object exists, which requires an
                // earlier successful initializeModules.
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportLogin(providerName, additionalParameter, error);
                }

                return;
            }
            // A fresh launching status is requested first. notifyLoginStatusWithProvider decides
            // from it whether the real login runs.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyLoginStatusWithProvider(callback, providerName, additionalParameter, activity, launchingStatus, error));
        }

        public static void loginWithCredential(final Activity activity, final Map<String, Object> param, final GamebaseDataCallback<AuthToken> callback) {
            // internalLogin reports nothing itself, so this wrapper sends the credential login
            // report after the caller's callback has run.
            internalLogin(activity, param, (token, error)
                -> notifyLoginWithCredential(callback, param, token, error));
        }

        /**
         * <p>
         * Get current Gamebase login token.
         * </p>
         *
         * @return GamebaseAccessToken access token
         */
        @InitializationRequired
        @LoginRequired
        public static String getAccessToken() {
            if (getInstance().isInitialized() == false) {
                String message = "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // authManager is set in createModules, before the flag can become true.
            return getInstance().authManager.getAccessToken();
        }

        @InitializationRequired
        @LoginRequired
        static List<String> getAuthMappingList() {
            if (getInstance().isInitialized() == false) {
                String message = "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // Returns the key list of the current account's IdP mappings, as auth provides it.
            return getInstance().authManager.getAuthMappingInfoKeyList();
        }

        /**
         * <p>
         * Login with the last logged in provider.<br>
         * - User can use getAccessToken method to get logged user's access token. <br>
         * - What should a developer do if the exception occurs at this step? : The exception may occur when there is no network
         * connection. So user should call this method again soon or later.
         * </p>
         * @param callback callback function
         */
        @ActivityCacheRequired
        @InitializationRequired
        static void loginForLastLoggedInProvider(final Activity activity, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            // This is computed once, before the initialization check, and the same value is used
            // in the error paths and in the final callback. A report is sent only if a report
            // object exists and a last logged-in provider is recorded. A non-null internalReport
            // also means initializeModules has run, so authManager is set.
            final boolean requiredReport = getInstance().internalReport == null
                ? false
                : StringUtil.isEmpty(Gamebase.getLastLoggedInProvider()) == false;
            if (getInstance().isInitialized() == false) {
                final String message = "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (requiredReport) {
                    getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoggedInThirdIdPCodeValue(), error);
                }

                return;
            }
            // Unlike login, this reads the cached launching status instead of requesting a new
            // one, and a null status lets the login go ahead.
            LaunchingStatus launchingStatus = getInstance().launching.getLaunchingStatus();
            // For example, a status code of 303 is outside 200 to 299, so the login fails with
            // code 3701 wrapping a cause that carries 303 and the status message.
            if (launchingStatus != null && isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                if (requiredReport) {
                    getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoggedInThirdIdPCodeValue(), errorStatus);
                }

                return;
            }
            // The saved token is used, and notifyLastLoggedIn reports with the requiredReport
            // worked out above.
            getInstance().authManager.loginWithSavedToken(activity,
                (token, error) -> notifyLastLoggedIn(callback, requiredReport, token, error));
        }

        /**
         * <p>
         * Get current user ID (sub ID).<br>
         * - Should check login status of end-user explicitly using {@link #getAccessToken()} or {@link #getUserId()}
         * </p>
         *
         * @return String user ID
         */
        @InitializationRequired
        @LoginRequired
        static String getUserId() {
            if (getInstance().isInitialized() == false) {
                String message = "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // Returns the user id held by auth.
            return getInstance().authManager.getUserId();
        }

        /**
         * <p>
         * Get access token of end-user's IdP.
         * </p>
         *
         * @param idPCode Gamebase provider name
         * @return String access token
         */
        @InitializationRequired
        @LoginRequired
        static String getAuthProviderAccessToken(String idPCode) {
            if (getInstance().isInitialized() == false) {
                String message = "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // validation
            if (idPCode == null || idPCode.isEmpty()) {
                return  null;
            }
            return getInstance().authManager.getProviderAccessToken(idPCode.toLowerCase());
        }

        /**
         * <p>
         * Get profile of end-user's IdP.
         * </p>
         *
         * @param idPCode Gamebase provider name
         * @return AuthProviderProfile profile
         */
        @InitializationRequired
        @LoginRequired
        static AuthProviderProfile getAuthProviderProfile(String idPCode) {
            if (getInstance().isInitialized() == false) {
                String message = "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // validation
            if (idPCode == null || idPCode.isEmpty()) {
                return  null;
            }
            return getInstance().authManager.getAuthProviderProfile(idPCode.toLowerCase());
        }

        /**
         * <p>
         * Get user ID of end-user's IdP.
         * </p>
         *
         * @param idPCode Gamebase provider name
         * @return String user ID
         */
        @InitializationRequired
        @LoginRequired
        static String getAuthProviderUserId(String idPCode) {
            if (getInstance().isInitialized() == false) {
                String message = "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // validation
            if (idPCode == null) {
                return  null;
            }
            return getInstance().authManager.getProviderUserId(idPCode.toLowerCase());
        }

        /**
         * <p>
         * Get current login provider.
         * </p>
         *
         * @return String login provider
         */
        @InitializationRequired
        static String getLastLoggedInProvider() {
            if (getInstance().isInitialized() == false) {
                String message = "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // Returns the provider name auth keeps for the last login.
            return getInstance().authManager.getLastLoggedInProviderNameValue();
        }

        /**
         * <p>
         * Adds a mapping of the IdP given by the credential info to the current account.
         * </p>
         *
         * @param additionalParameter credential info of the IdP
         * @param callback callback function
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingWithCredential(final Activity activity, final Map<String, Object> additionalParameter, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                // The mapping report here is keyed by the credential map, unlike
                // addProviderMapping, which also passes a provider name.
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(additionalParameter, error);
                }

                return;
            }
            // After a fresh launching status, notifyCredentialMapping builds the credential and
            // maps it.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyCredentialMapping(callback, additionalParameter, activity, launchingStatus, error));
        }

        /**
         * <p>
         * Logs in with the account of the given forcing mapping ticket.
         * </p>
         *
         * @param forcingMappingTicket ticket of the account to log in with
         */
        @ActivityCacheRequired
        @InitializationRequired
        public static void forceMapping(final Activity activity, final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> callback) {
            // Builds a credential login map from the ticket's IdP code and access token, with
            // ignore_already_logged_in set to true, and logs in through internalLogin. A null
            // ticket throws here, before any check.
            final Map<String, Object> param = new HashMap<>();

            param.put("provider_name", forcingMappingTicket.idPCode);
            param.put("gamebase_access_token", forcingMappingTicket.accessToken);
            param.put("ignore_already_logged_in", Boolean.TRUE);
            internalLogin(activity, param,
                (token, error) -> notifyMapTicketToken(callback, param, forcingMappingTicket, token, error));
        }

        /**
         * <p>
         * Logout user from Gamebase server.
         * </p>
         * @param callback {@link GamebaseCallback}
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        public static void logoutPlain(final Activity activity, final GamebaseCallback callback) {
            // The current report is read now and passed on, so the result goes to this instance
            // even if initialize later replaces the field.
            logoutWithReport(activity, null, getInstance().internalReport, callback);
        }

        /**
         * <p>
         * Logout user from Gamebase server with additional info.
         * </p>
         *
         * @param additionalParameter The parameters you additionally need for logout.
         * @param callback {@link GamebaseCallback}
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        public static void logoutWithInfo(final Activity activity, final Map<String, Object> additionalParameter, final GamebaseCallback callback) {
            // Same as logoutPlain, with the caller's parameters given to auth and to the logout
            // report.
            logoutWithReport(activity, additionalParameter, getInstance().internalReport, callback);
        }

        /**
         * <p>
         * Clear current user's data and state from Gamebase and IdP. Caution : You cannot restore user data that deleted by withdraw.
         * </p>
         *
         * @param callback {@link GamebaseCallback}
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        public static void withdraw(final Activity activity, final GamebaseCallback callback) {
            // The null activity check comes first and fails with code 3. The activity is not
            // cached and the flag is not checked on that path.
            if (activity == null) {
                String message = "activity is null";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, message);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportWithdraw(error);
                }

                return;
            }

            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportWithdraw(error);
                }

                return;
            }
            // withdraw does not request a launching status first, unlike login and mapping.
            getInstance().authManager.withdraw(activity, (gbException) -> notifyWithdraw(callback, gbException));
        }

        /**
         * Get information of previously requested user withdrawal information.
         * @param callback callback function
         */
        @InitializationRequired
        @LoginRequired
        static void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportRequestTemporaryWithdrawal(error);
                }

                return;
            }
            // Forwards to auth. notifyWithdrawalInfo reports only the error, not the returned
            // info.
            getInstance().authManager.requestTemporaryWithdrawal(
                (info, error) -> notifyWithdrawalInfo(callback, info, error));
        }

        @InitializationRequired
        static BanInfo getBanInfo() {
            if (getInstance().isInitialized() == false) {
                String message = "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);
                return null;
            }

            // Returns the ban info held by auth.
            return getInstance().authManager.getBanInfo();
        }

        /**
         * Adds a mapping of the given IdP to the current account.
         * @param provideName IdP name
         * @param additionalParameter additional mapping parameters
         * @param callback callback function
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addProviderMapping(final Activity activity, final String provideName, final Map<String, Object> additionalParameter, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(provideName, additionalParameter, error);
                }

                return;
            }
            // After a fresh launching status, notifyProviderMapping adds the mapping under the
            // given provider name.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyProviderMapping(callback, provideName, additionalParameter, activity, launchingStatus, error));
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingForcibly(final Activity activity, final String provideName, final String forcingMappingKey, final Map<String, Object> additionalParameter, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    // The forcible mapping report here carries the key, the provider name and the
                    // parameters.
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, provideName, additionalParameter, error);
                }

                return;
            }
            // notifyForcibly applies the usual status gate before calling addMappingForcibly on
            // auth.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyForcibly(callback, forcingMappingKey, provideName, additionalParameter, activity, launchingStatus, error));
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingForciblyByTicket(final Activity activity, final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    // The ticket overload reports with the ticket itself instead of a key and a
                    // provider name.
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingTicket, error);
                }

                return;
            }

            // notifyTicketStatus applies the status gate before the ticket-based mapping.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyTicketStatus(
                callback, forcingMappingTicket, activity, launchingStatus, error));
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingForciblyByKey(final Activity activity, final Map<String, Object> param, final String forcingMappingKey, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, param, error);
                }

                return;
            }
            // notifyForciblyWithCredential applies the status gate and then builds the credential
            // from param.
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyForciblyWithCredential(callback, forcingMappingKey, param, activity, launchingStatus, error));
        }

        /**
         * Request user withdrawal cancel.
         * @param callback callback function
         */
        @InitializationRequired
        @LoginRequired
        static void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportCancelTemporaryWithdrawal(error);
                }

                return;
            }
            // Forwards to auth, and notifyCancelWithdrawal reports the outcome afterwards.
            getInstance().authManager.cancelTemporaryWithdrawal(
                (gbException) -> notifyCancelWithdrawal(callback, gbException));
        }

        /**
         * Get account transfer key or information.
         * @param callback callback function
         */
        @InitializationRequired
        @LoginRequired
        static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportQueryTransferAccount(null, error);
                }

                return;
            }
            // The report on success carries the transfer info, while the uninitialized path above
            // reports null info.
            getInstance().authManager.askTransferAccount(
                (info, error) -> notifyTransferQuery(callback, info, error));
        }

        /**
         * Log in with the credential of an account transfer.
         * @param accountId account id
         * @param password password
         * @param callback callback function
         */
        @InitializationRequired
        static void transferAccountWithIdPLogin(final String accountId, final String password, final GamebaseDataCallback<AuthToken> callback) {
            // Needs initialization but no login and no launching status check. The report on
            // success includes the account id and the issued token.
            if (getInstance().isInitialized() == false) {
                final String message = "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportTransferAccountWithIdPLogin(accountId, null, error);
                }

                return;
            }
            getInstance().authManager.transferAccountWithIdPLogin(accountId, password,
                (token, error) -> notifyTransferLogin(callback, accountId, token, error));
        }

        /**
         * Issue regular credential for account transfer.
         * @param callback callback function
         */
        @InitializationRequired
        @LoginRequired
        static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportIssueTransferAccount(null, error);
                }

                return;
            }
            // The issued transfer info is reported along with any error.
            getInstance().authManager.issueTransferAccount((info, error) -> notifyIssueTransfer(callback, info, error));
        }

        /**
         * Re-authorization of regular authentication information for data transfer.
         * @param renewConfig renewal configuration of the account transfer
         * @param callback callback function
         */
        @InitializationRequired
        static void renewTransferAccount(final TransferAccountRenewConfiguration renewConfig, final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportRenewTransferAccount(renewConfig, null, error);
                }

                return;
            }
            // The renewal configuration goes to both auth and the report.
            getInstance().authManager.renewTransferAccount(renewConfig, (info, error) -> notifyRenewTransfer(callback, renewConfig, info, error));
        }
        
        /**
         * Handles the launching status answer for login. A request error or a non-2xx code ends
         * the login with a report; otherwise auth logs in with the lower-cased provider name,
         * while the report keeps the name as given.
         */
        private static void notifyLoginStatusWithProvider(GamebaseDataCallback<AuthToken> callback,
            String provideName, Map<String, Object> additionalParameter, Activity activity,
            LaunchingStatus launchingStatus, GamebaseException error) {
            
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportLogin(provideName, additionalParameter, error);
                }
                return;
            }
            // Reached only when error is null, where the status is read for its code. For example,
            // code 200 passes on to login.
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportLogin(provideName, additionalParameter, errorStatus);
                }
                return;
            }
            // The default locale's lower-casing is applied only to the auth call.
            // notifyLoginResult reports the original provider name.
            String lowerCaseIdPCode = provideName.toLowerCase();
            getInstance().authManager.login(activity, lowerCaseIdPCode, additionalParameter,
                (token, gbException) -> notifyLoginResult(callback, provideName, additionalParameter, token, gbException));
        }

        /**
         * The callback gets both token and exception as auth returned them, and the login report
         * then records the same exception.
         */
        private static void notifyLoginResult(GamebaseDataCallback<AuthToken> callback, String provideName, Map<String, Object> additionalParameter, AuthToken token, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(token, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportLogin(provideName, additionalParameter, gbException);
            }
        }

        /**
         * Reports the credential map with the error, which is null on success, after the caller
         * has been called.
         */
        private static void notifyLoginWithCredential(GamebaseDataCallback<AuthToken> callback, Map<String, Object> param, AuthToken token, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(token, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportLoginWithCredential(param, error);
            }
        }

        /**
         * Uses the requiredReport fixed before the login started. Provider name and third IdP code
         * are read again now, so the report reflects the state after this login.
         */
        private static void notifyLastLoggedIn(GamebaseDataCallback<AuthToken> callback, boolean requiredReport, AuthToken token, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(token, error);
            }
            if (requiredReport) {
                getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoggedInThirdIdPCodeValue(), error);
            }
        }

        /**
         * Unlike login, failures here are not reported, because reporting is left to the wrapper
         * callbacks of the public entry points.
         */
        @ActivityCacheRequired
        @InitializationRequired
        private static void internalLogin(final Activity activity, final Map<String, Object> param, final GamebaseDataCallback<AuthToken> callback) {
            getInstance().setActivity(activity);

            // The credential is built from the map before the initialization check, so a rejected
            // call still constructs it.
            final AuthProviderCredential credential = new AuthProviderCredential(param);
            if (getInstance().isInitialized() == false) {
                final String message = "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                return;
            }
            getInstance().launching.requestLaunchingStatus((launchingStatus, error) -> notifyInternalLogin(callback, activity, credential, launchingStatus, error));
        }

        /**
         * The same status gate as login, but nothing is reported. The caller's wrapper, such as
         * notifyLoginWithCredential or notifyMapTicketToken, sends the report.
         */
        private static void notifyInternalLogin(GamebaseDataCallback<AuthToken> callback,
            Activity activity, AuthProviderCredential param, LaunchingStatus launchingStatus, GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                return;
            }
            // notifyToken hands the token and error to the wrapper callback without reporting.
            getInstance().authManager.loginWithCredential(activity, param,
                (token, gbException) -> notifyToken(callback, token, gbException));
        }

        /**
         * The withdraw report records only the error, which is null on success.
         */
        private static void notifyWithdraw(GamebaseCallback callback, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportWithdraw(error);
            }
        }

        /**
         * Passes info and error to the caller, while the report records only the error.
         */
        private static void notifyWithdrawalInfo(GamebaseDataCallback<TemporaryWithdrawalInfo> callback, TemporaryWithdrawalInfo info, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(info, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportRequestTemporaryWithdrawal(error);
            }
        }

        /**
         * The cancel report records only the error.
         */
        private static void notifyCancelWithdrawal(GamebaseCallback callback, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportCancelTemporaryWithdrawal(error);
            }
        }

        /**
         * No report here, because internalLogin's callers wrap this callback with their own
         * reporting.
         */
        private static void notifyToken(GamebaseDataCallback<AuthToken> callback, AuthToken token, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(token, error);
            }
        }

        /**
         * The report gets the account id and token, so a successful transfer login records the
         * issued token.
         */
        private static void notifyTransferLogin(GamebaseDataCallback<AuthToken> callback, String accountId, AuthToken token, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(token, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportTransferAccountWithIdPLogin(accountId, token, error);
            }
        }

        private static void notifyTransferQuery(GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo info, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(info, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportQueryTransferAccount(info, error);
            }
        }

        private static void notifyIssueTransfer(GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo info, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(info, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportIssueTransferAccount(info, error);
            }
        }

        private static void notifyRenewTransfer(GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountRenewConfiguration renewConfig, TransferAccountInfo info, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(info, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportRenewTransferAccount(renewConfig, info, error);
            }
        }

        /**
         * The report is a parameter, not the field, so results go to the instance the caller
         * chose, which may be null. A null activity fails with code 3 and leaves activityRef
         * unchanged.
         */
        static void logoutWithReport(final Activity activity, final Map<String, Object> additionalParameter, final GamebaseInternalReport internalReport, final GamebaseCallback callback) {
            if (activity == null) {
                String message = "activity is null";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, message);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (internalReport != null) {
                    internalReport.reportLogout(error, additionalParameter);
                }

                return;
            }

            getInstance().setActivity(activity);
            // Only a non-null activity reaches logout, which has no activity check of its own.
            logout(activity, additionalParameter, internalReport, callback);
        }

        /**
         * logout skips the activity check, so the activity must already be non-null when it is
         * called directly.
         */
        static void logout(final Activity activity, final Map<String, Object> additionalParameter, final GamebaseInternalReport internalReport, final GamebaseCallback callback) {
            if (getInstance().isInitialized() == false) {
                final String message = "logout() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (internalReport != null) {
                    internalReport.reportLogout(error, additionalParameter);
                }

                return;
            }
            // notifyLogout uses the same report instance and parameter map that were passed in
            // here.
            getInstance().authManager.logout(activity, additionalParameter, (gbException) -> notifyLogout(callback, internalReport, additionalParameter, gbException));
        }

        /**
         * The logout report takes the error first and the parameters second, the reverse of most
         * other report calls.
         */
        private static void notifyLogout(GamebaseCallback callback, GamebaseInternalReport internalReport, Map<String, Object> additionalParameter, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(gbException);
            }
            if (internalReport != null) {
                internalReport.reportLogout(gbException, additionalParameter);
            }
        }

        /**
         * Handles the status gate for forcible mapping by key with a credential map. The
         * credential is built from param only after the status check passes.
         */
        private static void notifyForciblyWithCredential(GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, Map<String, Object> param, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, param, error);
                }
                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, param, errorStatus);
                }
                return;
            }
            // The forcing mapping key goes to auth together with the credential built from the
            // caller's map.
            AuthProviderCredential credential = new AuthProviderCredential(param);
            getInstance().authManager.addMappingForciblyWithCredential(activity, credential, forcingMappingKey,
                (token, gbException) -> notifyAddMapping(callback, forcingMappingKey, param, token, gbException));
        }

        /**
         * Status gate for forcible mapping by provider name. Both failure paths report the key,
         * the provider name and the parameters.
         */
        private static void notifyForcibly(
            GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, String provideName, Map<String, Object> additionalParameter, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, provideName, additionalParameter, error);
                }
                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, provideName, additionalParameter, errorStatus);
                }
                return;
            }
            getInstance().authManager.addMappingForcibly(activity, provideName, forcingMappingKey, additionalParameter,
                (token, gbException) -> notifyForciblyToken(callback, forcingMappingKey, provideName, additionalParameter, token, gbException));
        }

        /**
         * Reports the forcible mapping with the same key, provider and parameters as the gate
         * used.
         */
        private static void notifyForciblyToken(GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, String provideName, Map<String, Object> additionalParameter, AuthToken token, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(token, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, provideName, additionalParameter, gbException);
            }
        }

        /**
         * Status gate for forcible mapping by ticket. The ticket is passed whole to auth and to
         * every report.
         */
        private static void notifyTicketStatus(GamebaseDataCallback<AuthToken> callback,
            ForcingMappingTicket forcingMappingTicket, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingTicket, error);
                }

                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause
                    = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus
                    = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMappingForcibly(forcingMappingTicket, errorStatus);
                }

                return;
            }
            getInstance().authManager.addMappingForciblyWithTicket(
                activity, forcingMappingTicket, (token, gbException)
                    -> notifyTicketToken(callback, forcingMappingTicket, token, gbException));
        }

        /**
         * Reports the ticket-based forcible mapping with the exception auth returned.
         */
        private static void notifyTicketToken(GamebaseDataCallback<AuthToken> callback,
            ForcingMappingTicket forcingMappingTicket, AuthToken gamebaseToken, GamebaseException gbException) {

            if (callback != null) {
                callback.onCallback(gamebaseToken, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportAddMappingForcibly(forcingMappingTicket, gbException);
            }
        }

        /**
         * Status gate for adding a mapping from a credential map. The credential object is built
         * only after the status passes.
         */
        private static void notifyCredentialMapping(GamebaseDataCallback<AuthToken> callback, Map<String, Object> additionalParameter, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(additionalParameter, error);
                }
                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }
                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(additionalParameter, errorStatus);
                }
                return;
            }
            AuthProviderCredential credential = new AuthProviderCredential(additionalParameter);
            getInstance().authManager.addMappingWithCredential(activity, credential,
                (token, error2) -> notifyMappingToken(callback, additionalParameter, token, error2));
        }

        /**
         * Used by forceMapping. The result is reported as a credential login tied to the ticket,
         * not as a mapping.
         */
        private static void notifyMapTicketToken(GamebaseDataCallback<AuthToken> callback,
            Map<String, Object> param, ForcingMappingTicket forcingMappingTicket, AuthToken token, GamebaseException error) {

            if (callback != null) {
                callback.onCallback(token, error);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportLoginWithCredential(param, forcingMappingTicket, error);
            }
        }

        /**
         * Reports the mapping with the caller's credential map and the exception from auth.
         */
        private static void notifyMappingToken(GamebaseDataCallback<AuthToken> callback, Map<String, Object> additionalParameter, AuthToken gamebaseToken, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(gamebaseToken, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportAddMapping(additionalParameter, gbException);
            }
        }

        /**
         * Reports forcible mapping by key with the parameter map and the exception from auth.
         */
        private static void notifyAddMapping(GamebaseDataCallback<AuthToken> callback, String forcingMappingKey, Map<String, Object> additionalParameter, AuthToken gamebaseToken, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(gamebaseToken, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportAddMappingForcibly(forcingMappingKey, additionalParameter, gbException);
            }
        }

        /**
         * Status gate for adding a mapping by provider name. Both failure paths report the
         * provider name and the parameters.
         */
        private static void notifyProviderMapping(GamebaseDataCallback<AuthToken> callback, String provideName, Map<String, Object> additionalParameter, Activity activity, LaunchingStatus launchingStatus, GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(provideName, additionalParameter, error);
                }

                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(null, errorStatus);
                }

                if (getInstance().internalReport != null) {
                    getInstance().internalReport.reportAddMapping(provideName, additionalParameter, errorStatus);
                }
                return;
            }
            getInstance().authManager.addMapping(activity, provideName, additionalParameter, (gamebaseToken, gbException2) -> notifyProviderToken(callback, provideName, additionalParameter, gamebaseToken, gbException2));
        }

        /**
         * Reports the mapping with the provider name and the parameters used for the call.
         */
        private static void notifyProviderToken(GamebaseDataCallback<AuthToken> callback, String provideName, Map<String, Object> additionalParameter, AuthToken gamebaseToken, GamebaseException gbException) {
            if (callback != null) {
                callback.onCallback(gamebaseToken, gbException);
            }
            if (getInstance().internalReport != null) {
                getInstance().internalReport.reportAddMapping(provideName, additionalParameter, gbException);
            }
        }

        /**
         * Unlike the add-mapping calls, removal sends no internal report on any path, and on
         * success the caller's callback goes straight to auth.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void removeMapping(final Activity activity, final String provideName, final GamebaseCallback callback) {
            getInstance().setActivity(activity);

            if (getInstance().isInitialized() == false) {
                final String message = "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w(TAG, message);

                final GamebaseException error = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                return;
            }
            getInstance().launching.requestLaunchingStatus((launchingStatus, error)
                -> notifyRemoveMapping(callback, activity, provideName, launchingStatus, error));
        }

        /**
         * A request error or a non-2xx status ends the call through the callback alone. Only a
         * passing status reaches authManager.removeMapping.
         */
        private static void notifyRemoveMapping(GamebaseCallback callback, Activity activity, String provideName, LaunchingStatus launchingStatus, GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(error);
                }

                return;
            }
            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException cause = new GamebaseException(USER_ACTION_LAUNCHING, launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException errorStatus = GamebaseError.newError(USER_ACTION_LAUNCHING, 3701, cause);
                if (callback != null) {
                    callback.onCallback(errorStatus);
                }

                return;
            }
            getInstance().authManager.removeMapping(activity, provideName, callback);
        }
    }
    
    /**
     * Both methods use debugSettings, which exists from construction, so they work before
     * initialize.
     */
    public static final class DebugModeHelper {
        /**
         * Check test mode
         * 
         * @return This method returns if Gamebase SDK is currently running on sandboxed/test mode.
         */
        public static boolean isDebugMode() {
            return getInstance().debugSettings.isDebugMode();
        }

        /**
         * It is available to set and remove test mode
         * 
         * @param debug If true, Gamebase SDK will run on test mode.
         */
        static void setDebugMode(final boolean debug) {
            getInstance().debugSettings.setDebugMode(debug);
        }

    }

    /**
     * Runtime-retained marker for methods that expect a finished initialize. Its element holds the
     * default message text.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface InitializationRequired {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * Runtime-retained marker for methods that expect a logged-in user. Its element holds the
     * default message text.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface LoginRequired {
        String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * Runtime-retained marker for methods that cache a non-null activity. Its element holds the
     * default message text.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface ActivityCacheRequired {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }
    
}
