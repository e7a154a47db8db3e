/*
 * Runs the SDK once from end to end against a local StandInServer and prints what each step
 * returned instead of asserting it. One product is registered both on the server and with
 * IapServices, so the purchasable item list has something to match. The test then creates the init
 * provider and an activity, and runs initialize, guest login, the item list, push registration and
 * logout in that order. Each call waits through SdkTestSupport.await. This class builds its own
 * server and activity rather than using the SdkTestSupport fixture, so GamebaseCore is not reset
 * beforehand.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.nhncloud.android.iap.IapProductDetails;
import com.nhncloud.android.iap.IapServices;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PurchaseRoutes;
import standin.StandInServer;

/**
 * SDK example (mvn -B test -Dtest=SdkExample): the stand-in server on 127.0.0.1, GamebaseInitProvider,
 * initialize with the server URL, guest login, purchasable items, push registration, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.listen();
        System.out.println("server: " + server.getUrl());
        // The same market id is given to the server's product and to IapServices, so the server
        // item can be paired with a store product.
        PurchaseRoutes.addProduct(server, "gem10", "market.gem10", "10 gems", true);
        IapServices.addProduct(new IapProductDetails("market.gem10", 1, "CONSUMABLE", "10 gems", "", true, 0.99f, "USD", null, null));

        // Creating the provider by hand runs its onCreate. The printed line shows the context
        // GamebaseCore then holds.
        Robolectric.buildContentProvider(GamebaseInitProvider.class).create();
        System.out.println("activeApp by GamebaseInitProvider: " + GamebaseCore.getInstance().getContext());
        Activity activity = Robolectric.setupActivity(Activity.class);

        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("example-app", "1.0.0", "GG")
                .setServerUrl(server.getUrl()).build();
        // Unlike SdkTestSupport.initialize, a failure here is only printed and the run goes on, so
        // later steps may print their own errors.
        Result<LaunchingInfo> init = SdkTestSupport.await(cb -> Gamebase.initialize(activity, configuration, cb));
        System.out.println("initialize: " + (init.error != null ? init.error
                : "launching status " + init.data.getStatus().getCode() + " " + init.data.getStatus().getMessage()
                + ", initialized " + Gamebase.isInitialized()));

        // Logs in with the guest provider and no extra data. The user id it prints is the one the
        // later calls run under.
        Result<AuthToken> login = SdkTestSupport.await(cb -> GamebaseCore.AuthHelper.login(activity, "guest", null, cb));
        System.out.println("login(guest): " + (login.error != null ? login.error : "userId " + login.data.getUserId()));

        Result<List<PurchasableItem>> items = SdkTestSupport.await(cb -> GamebaseCore.PurchaseHelper.requestItemListPurchasable(activity, cb));
        System.out.println("purchasable items: " + (items.error != null ? items.error : items.data));

        Result<Void> push = SdkTestSupport.await(cb -> GamebaseCore.PushHelper.registerPush(activity, new PushConfiguration(true, false, false), cb));
        System.out.println("registerPush: " + (push.error != null ? push.error : "registered"));

        Result<Void> logout = SdkTestSupport.await(cb -> GamebaseCore.AuthHelper.logoutPlain(activity, cb));
        // After logout, this prints what Gamebase.getUserID returns when no user is logged in.
        System.out.println("logout: " + (logout.error != null ? logout.error : "logged out, userId " + Gamebase.getUserID()));
        // Shutting the server down releases its port. This line is not reached if an earlier step
        // throws.
        server.shutdown();
    }
}
