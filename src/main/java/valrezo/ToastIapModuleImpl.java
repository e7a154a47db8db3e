/*
 * Adapts an IapService from the NHN Cloud SDK to the IapModule interface. It creates one service
 * for its store code, forwards queries and purchase flows to it, and converts each SDK result,
 * product, purchase and subscription status into the matching ToastGb type before it reaches the
 * caller's listener. initialize() must run on the UI thread before any request, because every
 * request goes through requireIapService(), which throws while no service exists. dispose() tears
 * the service down and allows initialize() to run again. Two paths keep the service's user id in
 * step with NhnCloudSdk: a local broadcast receiver and a refresh on every requireIapService()
 * call. Purchase outcomes arrive later through iapPurchasesListener and are relayed to the
 * listener set by setPurchasesUpdatedListener.
 */
package valrezo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nhncloud.android.LocalBroadcastManager;
import com.nhncloud.android.NhnCloudSdk;
import com.nhncloud.android.ServiceZone;
import com.nhncloud.android.iap.IapConfiguration;
import com.nhncloud.android.iap.IapLog;
import com.nhncloud.android.iap.IapProduct;
import com.nhncloud.android.iap.IapProductDetails;
import com.nhncloud.android.iap.IapPurchase;
import com.nhncloud.android.iap.IapPurchaseFlowParams;
import com.nhncloud.android.iap.IapPurchaseResult;
import com.nhncloud.android.iap.IapResult;
import com.nhncloud.android.iap.IapService;
import com.nhncloud.android.iap.IapServices;
import com.nhncloud.android.iap.IapSubscriptionStatus;
import com.nhncloud.android.util.UiThreadHelper;
import com.nhncloud.android.util.Validate;
import com.pridalio.android.toastgb.iap.ToastGbAppInstallResult;
import com.pridalio.android.toastgb.iap.ToastGbAppInstaller;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionStatus;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionsStatusResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.toastgb.iap.module.IapModule;

import java.util.ArrayList;
import java.util.List;

public class ToastIapModuleImpl implements IapModule {


    public static final String LOG_TAG = "ToastIapModule";

    /**
     * Local broadcast action that userIdChangedReceiver listens for between initialize() and
     * dispose(); on each one the service's user id is re-read from NhnCloudSdk.
     */
    public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";
    /**
     * Key under which the caller's gamebase payload is stored as a purchase-flow extra and later
     * read back from purchases and subscription statuses, so both sides must use this same string.
     */
    public static final String GAMEBASE_PAYLOAD_KEY = "gamebasePayload";

    /**
     * Passed to the service configuration and also selects behavior: "GG" (compared ignoring case)
     * allows a null Activity and enables activated-purchase and subscription queries, while
     * "ONESTORE" (exact case) triggers the store-app installer.
     */
    private final String storeCode;

    /**
     * The application context is kept rather than the one passed in, so the module holds no
     * Activity through this field.
     */
    private final Context appContext;

    private final String appKey;

    private final ToastGbServiceZone serviceZone;

    /**
     * Set true by initialize() as soon as setup is started and false by dispose(); read and
     * written under the instance lock.
     */
    private boolean initialized;

    /**
     * Receives converted purchase results from iapPurchasesListener; while it is null those
     * results are dropped, and dispose() resets it to null.
     */
    private ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Last Activity given to launchPurchaseFlow; it is used only to start the store-app installer
     * when purchase results come back, and only if it is not null and not finishing.
     */
    private Activity activity;


    /**
     * Only stores configuration; no service exists until initialize() is called.
     */
    public ToastIapModuleImpl(@NonNull Context context, @NonNull String appKey, @NonNull String storeCode, @NonNull ToastGbServiceZone serviceZone) {
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    public synchronized void initialize() {
        IapLog.i(LOG_TAG, "Initialize the TOAST In-app purchase service (" + this.storeCode + ").");

        Validate.runningOnUiThread(LOG_TAG + "#initialize() method should be called from the UI thread");

        // A second initialize() without dispose() is rejected, which keeps one service and one
        // registered receiver per module.
        if (this.iapService != null) {
            throw new IllegalStateException("mIapService is already created.");
        }

        // iapPurchasesListener is wired in when the configuration is built, so purchase updates
        // for this store reach it for the whole life of the service.
        this.iapService = IapServices.newService(IapConfiguration.newBuilder(appContext)
                .setAppKey(this.appKey)
                .setStoreCode(this.storeCode)
                .setServiceZone(toServiceZone(this.serviceZone))
                .setPurchasesUpdatedListener(iapPurchasesListener)
                .build());


        // Seeds the current SDK user before setup starts.
        this.iapService.setUserId(NhnCloudSdk.getUserId());

        final IntentFilter filter = new IntentFilter(USER_ID_CHANGED_ACTION);
        // From here until dispose(), user-id change broadcasts update the live service.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(userIdChangedReceiver, filter);

        // Setup finishes asynchronously and its outcome is only logged; nothing here waits for it
        // before requests are accepted.
        this.iapService.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(LOG_TAG, "In-app purchase service setup process successful (" + storeCode + ").");
                } else {
                    IapLog.e(LOG_TAG, "Failed to setup in-app purchase service" +
                            " (" + storeCode + ")" +
                            ": " + result.toJsonPrettyString());
                }
            }
        });

        // The flag is set once setup has been started, whatever the later setup result turns out
        // to be.
        this.initialized = true;
    }

    @Override
    public void requestProductDetails(@Nullable final Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        // A null Activity is accepted only for "GG". Other stores get an invalid-parameter result
        // delivered synchronously on the caller's thread, and the service is never touched, so
        // this path does not throw even before initialize().
        if (activity == null && !"GG".equalsIgnoreCase(this.storeCode)) {
            final ToastGbIapResult result = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onProductDetailsResponse(this.storeCode, result, null, null);
            return;
        }
        requireIapService().queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull IapResult result, @Nullable List<IapProductDetails> productsDetails, @Nullable List<IapProduct> products) {
                final ToastGbIapResult gbResult = buildGbResult(result);
                List<ToastGbIapProduct> gbProductsDetails = null;
                List<ToastGbIapProduct> gbProducts = null;

                // Lists are created only on success. The listener therefore gets null lists on
                // failure and empty lists when the store returned no products.
                if (gbResult.isSuccess()) {
                    gbProductsDetails = new ArrayList<>();
                    gbProducts = new ArrayList<>();

                    if (productsDetails != null) {
                        for (IapProductDetails productsDetail : productsDetails) {

                            // Detailed entries carry price, localization and period fields; plain
                            // products below map only identity and activation, and each kind goes
                            // to the listener as its own list.
                            gbProductsDetails.add(buildGbProductFromDetails(productsDetail));
                        }
                    }

                    if (products != null) {
                        for (IapProduct product : products) {

                            gbProducts.add(buildGbProduct(product));
                        }
                    }
                }

                listener.onProductDetailsResponse(storeCode, gbResult, gbProductsDetails, gbProducts);
                // This runs after the listener has its result. A ONESTORE answer of
                // STORE_APP_NEEDED starts the installer, and its outcome is only logged. The
                // activity here is non-null because a non-GG store with a null Activity returned
                // early.
                if ("ONESTORE".equals(storeCode) && gbResult.getCode() == IapResult.STORE_APP_NEEDED) {
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.InstallListener() {
                        @Override
                        public void onInstallResult(@NonNull ToastGbAppInstallResult result) {
                            IapLog.i(LOG_TAG, "Install Result : " + result.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void requestActivatedPurchases(Activity activity, ToastGbIapPurchasesResponseListener listener) {
        // Activated-purchase queries are supported only for "GG". Every other store gets a
        // not-supported error posted through UiThreadHelper, and no service is needed.
        if (!"GG".equalsIgnoreCase(this.storeCode)) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
            return;
        }
        requireIapService().queryActivatedPurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
                final ToastGbIapResult gbResult = buildGbResult(result);

                List<ToastGbIapPurchase> gbPurchases = null;
                // Same rule as the product query: null list on failure, empty list when the store
                // returned none.
                if (gbResult.isSuccess()) {
                    gbPurchases = new ArrayList<>();

                    if (purchases != null) {
                        for (IapPurchase purchase : purchases) {
                            gbPurchases.add(buildGbPurchase(purchase));
                        }
                    }
                }

                listener.onPurchasesResponse(storeCode, gbResult, gbPurchases);
            }
        });
    }


    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull ToastGbIapPurchaseFlowParams params) {
        // Remembered so iapPurchasesListener has an Activity for the store-app installer when
        // results arrive later.
        this.activity = activity;

        // The gamebase payload travels as an extra under GAMEBASE_PAYLOAD_KEY and comes back
        // through buildGbPurchase. Results of this flow arrive only through iapPurchasesListener,
        // not from this call.
        final IapPurchaseFlowParams.Builder builder = IapPurchaseFlowParams.newBuilder()
                .setProductId(params.getProductId())
                .putExtra(GAMEBASE_PAYLOAD_KEY, params.getGamebasePayload())
                .setDeveloperPayload(params.getDeveloperPayload());

        requireIapService().launchPurchaseFlow(activity, builder.build());
    }


    @Override
    public void requestSubscriptionsStatus(@Nullable Activity activity, boolean detailMode, @NonNull final ToastGbIapSubscriptionsStatusResponseListener listener) {
        // As with activated purchases, only "GG" supports this query; other stores get a
        // not-supported error posted through UiThreadHelper.
        if (!"GG".equalsIgnoreCase(this.storeCode)) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionsStatusResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
            return;
        }

        requireIapService().querySubscriptionsStatus(activity, detailMode, new IapService.SubscriptionsStatusResponseListener() {
            @Override
            public void onSubscriptionsStatusResponse(@NonNull IapResult result, @Nullable List<IapSubscriptionStatus> subscriptionsStatus) {

                final ToastGbIapResult gbResult = buildGbResult(result);
                List<ToastGbIapSubscriptionStatus> gbSubscriptionsStatus = null;
                if (gbResult.isSuccess()) {
                    gbSubscriptionsStatus = new ArrayList<>();

                    if (subscriptionsStatus != null) {
                        for (IapSubscriptionStatus status : subscriptionsStatus) {
                            gbSubscriptionsStatus.add(buildGbSubscriptionStatus(status));
                        }
                    }
                }

                listener.onSubscriptionsStatusResponse(storeCode, gbResult, gbSubscriptionsStatus);
            }
        });
    }


    @Override
    public void setPurchasesUpdatedListener(@Nullable ToastGbIapPurchasesUpdatedListener listener) {
        // Can be replaced or cleared at any time; iapPurchasesListener reads the current value
        // each time a batch of results arrives.
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void requestConsumablePurchases(@Nullable final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // Same null-Activity rule as requestProductDetails: only "GG" may pass null, and other
        // stores are answered synchronously without touching the service.
        if (activity == null && !"GG".equalsIgnoreCase(this.storeCode)) {
            final ToastGbIapResult result = ToastGbIapResult.newInvalidParameter("Activity cannot be null.");
            listener.onPurchasesResponse(this.storeCode, result, null);
            return;
        }

        requireIapService().queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
                final ToastGbIapResult gbResult = buildGbResult(result);

                List<ToastGbIapPurchase> gbPurchases = null;
                if (gbResult.isSuccess()) {
                    gbPurchases = new ArrayList<>();

                    if (purchases != null) {
                        for (IapPurchase purchase : purchases) {
                            gbPurchases.add(buildGbPurchase(purchase));
                        }
                    }
                }

                listener.onPurchasesResponse(storeCode, gbResult, gbPurchases);
                // Same ONESTORE installer trigger as in requestProductDetails, run after the
                // listener has been called.
                if ("ONESTORE".equals(storeCode) && gbResult.getCode() == IapResult.STORE_APP_NEEDED) {
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.InstallListener() {
                        @Override
                        public void onInstallResult(@NonNull ToastGbAppInstallResult result) {
                            IapLog.i(LOG_TAG, "Install Result : " + result.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    /**
     * Converts each batch in order into one ToastGbIapPurchaseResult per input, failed ones
     * included. A single STORE_APP_NEEDED anywhere in the batch marks the whole batch as needing
     * the store app.
     */
    private final IapService.PurchasesUpdatedListener iapPurchasesListener = new IapService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> results) {

            final List<ToastGbIapPurchaseResult> gbResults = new ArrayList<>();
            boolean appUpdateNeeded = false;
            for (IapPurchaseResult result : results) {

                ToastGbIapPurchase gbPurchase = null;

                final ToastGbIapResult gbResult = buildGbResult(result);

                // A purchase is attached only when the result succeeded and actually carries one;
                // otherwise the converted result holds a null purchase.
                if (result.isSuccess() && result.getPurchase() != null) {
                    gbPurchase = buildGbPurchase(result.getPurchase());
                }

                // 302: the ONE store app has to be updated or installed
                if (result.getCode() == IapResult.STORE_APP_NEEDED) {
                    appUpdateNeeded = true;
                }

                gbResults.add(new ToastGbIapPurchaseResult(gbResult, gbPurchase));
            }


            // Without a listener the converted batch is discarded and the installer is not started
            // either.
            if (purchasesUpdatedListener != null) {
                // The installer needs a live Activity. If the last purchase Activity is null or
                // finishing, results are still delivered but no install is tried. For example, a
                // ONESTORE batch of two results, one of them STORE_APP_NEEDED, starts the
                // installer once and then passes both results on.
                if (activity != null && !activity.isFinishing()) {
                    if ("ONESTORE".equals(storeCode) && appUpdateNeeded) {
                        ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.InstallListener() {
                            @Override
                            public void onInstallResult(@NonNull ToastGbAppInstallResult result) {
                                IapLog.i(LOG_TAG, "Install Result : " + result.getMessage());
                            }
                        });
                    }
                }
                purchasesUpdatedListener.onPurchasesUpdated(storeCode, gbResults);
            }
        }
    };


    @NonNull
    public String getStoreCode() {
        return this.storeCode;
    }

    /**
     * Synchronized so the flag written by initialize() and dispose() is read consistently from
     * other threads.
     */
    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Order matters: stop listening for user-id broadcasts, drop the caller's listener so no later
     * results are relayed, then dispose and null the service so requireIapService() fails and
     * initialize() may run again.
     */
    public synchronized void dispose() {
        IapLog.i(LOG_TAG, "Dispose the In-app purchase service. (" + this.storeCode + ").");

        Validate.runningOnUiThread(LOG_TAG + "#dispose() method should be called from the UI thread");

        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(userIdChangedReceiver);

        this.purchasesUpdatedListener = null;
        this.initialized = false;

        if (this.iapService != null) {
            this.iapService.dispose();
            this.iapService = null;
        }
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }


    /**
     * Takes the module lock so it cannot race with dispose() nulling the service; once the service
     * is gone, a broadcast only logs.
     */
    private final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(LOG_TAG, "User id changed. (" + storeCode + ").");
            synchronized (ToastIapModuleImpl.this) {
                if (iapService != null) {
                    iapService.setUserId(NhnCloudSdk.getUserId());
                }
            }
        }
    };


    /**
     * Non-null only between initialize() and dispose(); every access holds the instance lock.
     */
    @Nullable
    private IapService iapService;

    /**
     * Gate for every store request. It throws IllegalStateException before initialize() or after
     * dispose(). Otherwise it re-reads the user id from NhnCloudSdk, so each query or purchase
     * flow uses the current user even if no broadcast arrived.
     */
    @NonNull
    public final synchronized IapService requireIapService() {
        if (this.iapService == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service by calling ToastIapModule.initialize().");
        }

        this.iapService.setUserId(NhnCloudSdk.getUserId());

        return this.iapService;
    }


    /**
     * Maps zones by name. The trailing return covers any constant the switch does not list, so
     * such a zone falls back to REAL, and a null zone throws NullPointerException at the switch.
     */
    public static ServiceZone toServiceZone(@NonNull final ToastGbServiceZone zone) {
        switch (zone) {
            case REAL:
                return ServiceZone.REAL;
            case BETA:
                return ServiceZone.BETA;
            case ALPHA:
                return ServiceZone.ALPHA;
        }

        return ServiceZone.REAL;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static ToastGbIapResult toToastGbResult(@NonNull final IapResult result) {
        // Copies code, message and cause field by field, the same conversion buildGbResult
        // performs for this class's own callbacks.
        return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    /**
     * Also used for the IapPurchaseResult items in iapPurchasesListener, which are passed in as
     * IapResult.
     */
    private static ToastGbIapResult buildGbResult(@NonNull final IapResult result) {
        return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    @NonNull
    private static ToastGbIapProduct buildGbProductFromDetails(@NonNull final IapProductDetails product) {
        // Title and description fill both the name and the localized fields, so for products built
        // here the two always match.
        return new ToastGbIapProduct.Builder()
                .setProductId(product.getProductId())
                .setProductSeq(product.getProductSequence())
                .setProductType(product.getProductType())
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductDescription())
                .setActive(product.isActivated())
                .setPrice(product.getPrice())
                .setPriceAmountMicros(product.getPriceAmountMicros())
                .setCurrency(product.getPriceCurrencyCode())
                .setLocalizedPrice(product.getLocalizedPrice())
                .setLocalizedTitle(product.getProductTitle())
                .setLocalizedDescription(product.getProductDescription())
                .setSubscriptionPeriod(product.getSubscriptionPeriod())
                .setFreeTrialPeriod(product.getFreeTrialPeriod())
                .build();
    }

    @NonNull
    private static ToastGbIapProduct buildGbProduct(@NonNull final IapProduct product) {
        // Plain products set no price, currency, localization or period fields.
        return new ToastGbIapProduct.Builder()
                .setProductId(product.getProductId())
                .setProductSeq(product.getProductSequence())
                .setProductType(product.getProductType())
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductDescription())
                .setActive(product.isActivated())
                .build();
    }

    @NonNull
    private static ToastGbIapPurchase buildGbPurchase(@NonNull final IapPurchase purchase) {
        // The gamebase payload is read from the purchase extras under GAMEBASE_PAYLOAD_KEY, the
        // key launchPurchaseFlow writes it to.
        return ToastGbIapPurchase.newBuilder()
                .setStoreCode(purchase.getStoreCode())
                .setProductSequence(purchase.getProductSeq())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setLinkedPaymentId(purchase.getLinkedPaymentId())
                .setPurchaseType(purchase.getPurchaseType())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getAccessToken())
                .setExpiryTime(purchase.getExpiryTime())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setGamebasePayload(purchase.getExtra(GAMEBASE_PAYLOAD_KEY))
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();
    }


    @NonNull
    private static ToastGbIapSubscriptionStatus buildGbSubscriptionStatus(@NonNull final IapSubscriptionStatus status) {
        // Maps the same purchase fields as buildGbPurchase plus the status code and description,
        // again reading the gamebase payload from extras by GAMEBASE_PAYLOAD_KEY.
        return ToastGbIapSubscriptionStatus.newBuilder()
                .setStoreCode(status.getStoreCode())
                .setPaymentId(status.getPaymentId())
                .setOriginalPaymentId(status.getOriginalPaymentId())
                .setPaymentSequence(status.getPaymentSequence())
                .setProductId(status.getProductId())
                .setProductSequence(status.getProductSeq())
                .setProductType(status.getProductType())
                .setUserId(status.getUserId())
                .setPrice(status.getPrice())
                .setPriceCurrencyCode(status.getPriceCurrencyCode())
                .setAccessToken(status.getAccessToken())
                .setPurchaseType(status.getPurchaseType())
                .setPurchaseTime(status.getPurchaseTime())
                .setExpiryTime(status.getExpiryTime())
                .setDeveloperPayload(status.getDeveloperPayload())
                .setStatusCode(status.getStatusCode())
                .setStatusDescription(status.getStatusDescription())
                .setGamebasePayload(status.getExtra(GAMEBASE_PAYLOAD_KEY))
                .build();
    }
}
