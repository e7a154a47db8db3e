/*
 * Tests the in-app purchase path, where PurchaseHelper and IapRequestValidator calls pass through
 * GamebaseToastIap to the IapServices store. Store products are matched to server items by market
 * item id. setUp clears IapServices, adds a consumable gem_100 and a subscription pass to it, and
 * registers them on the server as gb_gem, active, and gb_pass, inactive. It then initializes and
 * logs in through start. start can run again with another configuration and returns the current
 * GamebaseToastIap, to which tests attach listeners. A purchase fails until
 * IapServices.payNextPurchase lets the next one go through.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhncloud.android.iap.IapProduct;
import com.nhncloud.android.iap.IapProductDetails;
import com.nhncloud.android.iap.IapPurchase;
import com.nhncloud.android.iap.IapServices;
import com.nhncloud.android.iap.IapSubscriptionStatus;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.iap.listener.PurchaseInitListener;
import com.pridalio.android.gamebase.iap.listener.PurchaseListener;
import com.pridalio.android.gamebase.iap.listener.ReceiptListListener;
import com.pridalio.android.gamebase.iapchecks.IapRequestValidator;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.LaunchingRoutes;
import standin.PurchaseRoutes;
import valrezo.ToastIapModuleImpl;

@RunWith(RobolectricTestRunner.class)
public class GamebaseToastIapTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        IapServices.reset();
        // Item seqs 11 and 12 given here are the values the seq-based purchase tests rely on.
        IapServices.addProduct(new IapProductDetails("gem_100", 11, IapProduct.CONSUMABLE, "Gem", "100 gems", true, 1.99f, "USD", null, null));
        IapServices.addProduct(new IapProductDetails("pass", 12, "SUBSCRIPTION", "Pass", "Monthly", true, 4.99f, "USD", "P1M", null));
        sdk = new SdkTestSupport();
        PurchaseRoutes.addProduct(sdk.server, "gb_gem", "gem_100", "Gems", true);
        PurchaseRoutes.addProduct(sdk.server, "gb_pass", "pass", "Monthly pass", false);
        start(sdk.configuration());
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Initializes with the given builder, logs in as guest and returns the GamebaseToastIap now
     * held by GamebaseCore; it fails the test if either step reports an error.
     */
    private GamebaseToastIap start(GamebaseConfiguration.Builder configuration) {
        assertNull(sdk.initialize(configuration.build()).error);
        Result<AuthToken> login = await(cb -> GamebaseCore.AuthHelper.login(sdk.activity, "guest", null, cb));
        assertNull(login.error);
        return GamebaseCore.getInstance().getToastIap();
    }

    private Result<List<PurchasableItem>> itemList() {
        return await(cb -> GamebaseCore.PurchaseHelper.requestItemListPurchasable(sdk.activity, cb));
    }

    /**
     * Buys by the Gamebase product id. The payload is passed through and shows up on the receipt.
     */
    private Result<PurchasableReceipt> buy(String gamebaseProductId, String payload) {
        return await(cb -> GamebaseCore.PurchaseHelper.requestPurchase(sdk.activity, gamebaseProductId, payload, cb));
    }

    /**
     * Buys by item seq; an unknown seq or 0 fails with code 3.
     */
    private Result<PurchasableReceipt> buy(long itemSeq) {
        return await(cb -> GamebaseCore.PurchaseHelper.requestPurchase(sdk.activity, itemSeq, cb));
    }

    private Result<List<PurchasableReceipt>> notConsumed() {
        return await(cb -> GamebaseCore.PurchaseHelper.requestItemListOfNotConsumed(sdk.activity, cb));
    }

    /**
     * Fills the other IapPurchase arguments with fixed values; only the store code, product, type,
     * purchase type and time vary between calls.
     */
    private static IapPurchase purchase(String storeCode, String productId, String type, String purchaseType, long time) {
        return new IapPurchase(storeCode, 0, productId, type, purchaseType, 1f, "USD", "user", time, 0, null, null);
    }

    @Test
    public void initializesTheStoreOfTheConfigurationAndZone() throws Exception {
        GamebaseToastIap iap = start(sdk.configuration().setZoneType("beta"));
        List<JSONObject> settings = new ArrayList<>();
        // The init listener is added after start, yet it hears the settings on the first item list
        // request, so the store is set up at that request with the app key, store code and zone
        // from the configuration.
        iap.addListener((PurchaseInitListener) (appKey, initSettings, e) -> settings.add(initSettings));
        assertEquals(0, itemList().code());
        assertEquals("iap-test-app", settings.get(0).getString("appKey"));
        assertEquals("GG", settings.get(0).getString("storeCode"));
        assertEquals("beta", settings.get(0).getString("zoneType"));

        // A store the IAP console does not know, or one not in this build, leaves purchases unusable.
        LaunchingRoutes.put(sdk.server, "iapIdMap", new JSONObject().put("XX", "iap-xx"));
        start(sdk.configuration());
        assertEquals(4001, itemList().code());
        start(GamebaseConfiguration.newBuilder("test-app", "1.0.0", "XX").setServerUrl(sdk.server.getUrl()));
        assertEquals(4001, itemList().code());
    }

    /**
     * Only active items count as purchasable, so gb_pass is missing here, while the console list
     * returns both items in registration order.
     */
    @Test
    public void listsPurchasableItemsAndItemsAtTheConsole() {
        Result<List<PurchasableItem>> valid = itemList();
        assertEquals(1, valid.data.size());
        PurchasableItem gem = valid.data.get(0);
        assertEquals("gb_gem", gem.getGamebaseProductId());
        assertEquals("Gems", gem.getItemName());
        assertEquals(11, gem.getItemSeq());
        assertEquals(1.99f, gem.getPrice(), 0f);
        assertTrue(gem.isActive());

        Result<List<PurchasableItem>> all = await(cb -> GamebaseCore.PurchaseHelper.requestItemListAtIAPConsole(sdk.activity, cb));
        assertEquals(2, all.data.size());
        assertEquals("gb_pass", all.data.get(1).getGamebaseProductId());
        assertFalse(all.data.get(1).isActive());
    }

    @Test
    public void purchasesByProductId() throws Exception {
        List<String> heard = new ArrayList<>();
        // The purchase listener hears every result, failed ones included, in call order: first the
        // unpaid 4004, then the paid receipt, then the unknown product's 4999.
        GamebaseCore.getInstance().getToastIap().addListener((PurchaseListener) (appKey, store, seq, productId, payload, receipt, e) ->
                heard.add(productId + ":" + (e == null ? receipt.getPaymentId() : e.getCode())));

        Result<PurchasableReceipt> unpaid = buy("gb_gem", "p1");
        assertEquals(4004, unpaid.code());
        assertNull(unpaid.data);

        // payNextPurchase lets only the next purchase succeed, and the receipt carries both
        // product ids, the payload and the store code.
        IapServices.payNextPurchase();
        PurchasableReceipt receipt = buy("gb_gem", "p2").data;
        assertEquals("gb_gem", receipt.getGamebaseProductId());
        assertEquals("gem_100", receipt.getMarketItemId());
        assertEquals("p2", receipt.getPayload());
        assertEquals("GG", receipt.getStoreCode());

        assertEquals(4999, buy("gb_none", null).code());
        assertEquals(List.of("gb_gem:4004", "gb_gem:" + receipt.getPaymentId(), "gb_none:4999"), heard);
    }

    @Test
    public void purchasesByItemSeq() {
        // Buying by seq follows the same payment rule as buying by product id.
        assertEquals(4004, buy(11).code());
        IapServices.payNextPurchase();
        PurchasableReceipt receipt = buy(11).data;
        assertEquals("gem_100", receipt.getMarketItemId());
        assertEquals(11, receipt.getItemSeq());
        assertEquals(3, buy(99).code());
        assertEquals(3, buy(0).code());
    }

    @Test
    public void listsItemsNotConsumed() {
        IapServices.payNextPurchase();
        buy("gb_gem", null);
        Result<List<PurchasableReceipt>> result = notConsumed();
        assertEquals(1, result.data.size());
        assertEquals("gb_gem", result.data.get(0).getGamebaseProductId());
    }

    @Test
    public void fillsProductIdsOfAmazonReceiptsFromTheServer() {
        // The store code is set to AMAZON here. Both receipts name only a market id, and the
        // Gamebase product id is filled in from the server's items.
        start(GamebaseConfiguration.newBuilder("test-app", "1.0.0", "AMAZON").setServerUrl(sdk.server.getUrl()));
        List<Integer> failed = new ArrayList<>();
        GamebaseCore.getInstance().getToastIap().addListener((ReceiptListListener) (appKey, receipt, receipts, e) -> {
            if (e != null) failed.add(e.getCode());
        });
        IapServices.putPurchase(purchase("AMAZON", "gem_100", IapProduct.CONSUMABLE, null, 1));
        // gone has no server item. It is dropped from the result, and the receipt listener hears
        // 4006 for it.
        IapServices.putPurchase(purchase("AMAZON", "gone", IapProduct.CONSUMABLE, null, 2));
        Result<List<PurchasableReceipt>> result = notConsumed();
        assertEquals(1, result.data.size());
        assertEquals("gb_gem", result.data.get(0).getGamebaseProductId());
        assertEquals(List.of(4006), failed);
    }

    @Test
    public void listsActivatedPurchases() {
        IapServices.putPurchase(purchase("GG", "pass", "SUBSCRIPTION", null, 1));
        IapServices.putPurchase(purchase("GG", "gem_100", IapProduct.CONSUMABLE, null, 2));
        // Only the subscription counts as an activated purchase; the consumable is left out.
        Result<List<PurchasableReceipt>> result = await(cb -> GamebaseCore.PurchaseHelper.requestActivatedPurchases(sdk.activity, cb));
        assertEquals(1, result.data.size());
        assertEquals("pass", result.data.get(0).getMarketItemId());
    }

    @Test
    public void retriesTransactionsThroughTheListeners() {
        List<PurchasableReceipt> heard = new ArrayList<>();
        GamebaseCore.getInstance().getToastIap().addListener((ReceiptListListener) (appKey, receipt, receipts, e) -> {
            if (receipts != null) heard.addAll(receipts);
        });
        IapServices.putPurchase(purchase("GG", "gem_100", IapProduct.CONSUMABLE, null, 1));
        // With this pending purchase, the retry result has empty success and fail lists, while the
        // pending receipt still reaches the receipt listener.
        Result<PurchasableRetryTransactionResult> result = await(cb -> GamebaseCore.PurchaseHelper.requestRetryTransaction(sdk.activity, cb));
        assertTrue(result.data.getSuccessList().isEmpty() && result.data.getFailList().isEmpty());
        assertEquals("gem_100", heard.get(0).getMarketItemId());
    }

    @Test
    public void reportsSubscriptionStatus() {
        long now = System.currentTimeMillis();
        // One subscription is active and the other expired; the numeric arguments are passed to
        // the constructor unchanged.
        IapServices.putSubscription(new IapSubscriptionStatus(purchase("GG", "pass", "SUBSCRIPTION", null, now), 0, "active"));
        IapServices.putSubscription(new IapSubscriptionStatus(new IapPurchase("GG", 12, "pass", "SUBSCRIPTION", null, 4.99f, "USD", "user", 1, now - 1000, null, null), 3, "expired"));
        GamebaseToastIap iap = GamebaseCore.getInstance().getToastIap();
        // The default PurchasableConfiguration returns only the active subscription, and
        // PurchasableConfiguration(true) returns the expired one as well.
        Result<List<PurchasableSubscriptionStatus>> current = await(cb ->
                IapRequestValidator.requestSubscriptionsStatus(iap, sdk.activity, new PurchasableConfiguration(), cb));
        assertEquals(1, current.data.size());
        assertEquals("active", current.data.get(0).getStatusDescription());
        Result<List<PurchasableSubscriptionStatus>> all = await(cb ->
                IapRequestValidator.requestSubscriptionsStatus(iap, sdk.activity, new PurchasableConfiguration(true), cb));
        assertEquals(2, all.data.size());
    }

    @Test
    public void changesStoreCode() {
        // The GamebaseToastIap taken before re-initializing also reports ONESTORE afterwards, and
        // new receipts carry the new store code.
        GamebaseToastIap before = GamebaseCore.getInstance().getToastIap();
        GamebaseToastIap after = start(GamebaseConfiguration.newBuilder("test-app", "1.0.0", "ONESTORE").setServerUrl(sdk.server.getUrl()));
        assertEquals("ONESTORE", before.getStoreCode());
        IapServices.payNextPurchase();
        assertEquals("ONESTORE", buy("gb_gem", null).data.getStoreCode());
        assertEquals("ONESTORE", after.getStoreCode());
    }

    @Test
    public void disposedModuleIsNoLongerInitialized() {
        // Builds the module directly, outside GamebaseCore, to check that dispose resets its
        // initialized state.
        ToastIapModuleImpl module = new ToastIapModuleImpl(sdk.activity, "iap-test-app", "GG", ToastGbServiceZone.REAL);
        module.initialize();
        module.dispose();
        assertFalse(module.isInitialized());
    }

    @Test
    public void promotionReachesThePurchaseListener() throws Exception {
        List<GamebaseEventMessage> events = new ArrayList<>();
        GamebaseEventHandler handler = events::add;
        // The handler is registered statically, so the finally block removes it whether or not the
        // assertions pass.
        GamebaseEventHandlerManager.addEventHandler(handler);
        try {
            // A Promo purchase put into the store with no request pending is sent as a
            // purchaseUpdated event whose data holds the market item id.
            IapServices.putPurchase(purchase("GG", "gem_100", IapProduct.CONSUMABLE, "Promo", 5));
            SdkTestSupport.waitUntil(() -> !events.isEmpty());
            assertEquals("purchaseUpdated", events.get(0).category);
            assertEquals("gem_100", new JSONObject(events.get(0).data).getString("marketItemId"));

            Result<Void> logout = await(cb -> GamebaseCore.AuthHelper.logoutPlain(sdk.activity, cb));
            assertNull(logout.error);
            // After logout, a second promotion still raises an event, but its data is empty
            // instead of holding receipt details.
            IapServices.putPurchase(purchase("GG", "gem_100", IapProduct.CONSUMABLE, "Promo", 6));
            SdkTestSupport.waitUntil(() -> events.size() > 1);
            assertEquals("", events.get(1).data);
        } finally {
            GamebaseEventHandlerManager.removeEventHandler(handler);
        }
    }
}
