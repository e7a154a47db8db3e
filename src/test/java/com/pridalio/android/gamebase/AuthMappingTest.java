/*
 * Drives AuthHelper's mapping calls against sdk.server through SdkTestSupport, awaiting each
 * callback as a Result. The first test takes a guest account through adding, forcibly taking over
 * and removing a facebook mapping. The second checks that an unconfigured provider and unreadable
 * replies fail through the callback with codes 3202 and 4. Each test gets a freshly initialized
 * SDK in setUp, which is closed in tearDown.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseAuthTest.login;
import static com.pridalio.android.gamebase.GamebaseAuthTest.logout;
import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static org.junit.Assert.*;

import com.pridalio.android.gamebase.GamebaseCore.AuthHelper;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthMappingTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.initialize();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    private Result<AuthToken> addFacebook() {
        return await(cb -> AuthHelper.addProviderMapping(sdk.activity, "facebook", null, cb));
    }

    /** Logs out and in as the guest of another device. */
    private String guestOfDevice(String guestId) {
        assertNull(logout(sdk).error);
        PreferencesUtil.putString(StorageKeys.guestUuid, guestId);
        return login(sdk, "guest").data.getUserId();
    }

    @Test
    public void addForcedAndRemovedMappings() {
        String holder = login(sdk, "guest").data.getUserId();
        Result<AuthToken> added = addFacebook();
        assertNull(added.error);
        assertEquals(Arrays.asList("guest", "facebook"), AuthHelper.getAuthMappingList());
        assertEquals("facebook", AuthHelper.getLastLoggedInProvider());

        String byTicket = guestOfDevice("device-b");
        Result<AuthToken> mapped = addFacebook();
        // Facebook is held by holder, so mapping it for this guest fails with 3302, and a
        // ForcingMappingTicket can be read from that error.
        assertEquals(3302, mapped.code());
        ForcingMappingTicket ticket = ForcingMappingTicket.from(mapped.error);
        assertEquals("facebook", ticket.idPCode);
        // Forcing by ticket moves facebook to the byTicket user, and the list still reads guest
        // and facebook.
        Result<AuthToken> forced = await(cb -> AuthHelper.addMappingForciblyByTicket(sdk.activity, ticket, cb));
        assertEquals(byTicket, forced.data.getUserId());
        assertEquals(Arrays.asList("guest", "facebook"), AuthHelper.getAuthMappingList());
        // A 3302 marks the next mapping; with facebook now the last provider, both kinds still answer.
        sdk.server.failNext("addMapping", 409);
        assertEquals(3302, addFacebook().code());
        // A forcing key that does not match gives 3999.
        assertEquals(3999, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForcibly(sdk.activity, "facebook", "wrong-key", null, cb)).code());

        String byKey = guestOfDevice("device-c");
        // Takes only the forcingMappingKey from the 3302 error, to exercise the key-based forcing
        // path instead of the ticket.
        String key = ForcingMappingTicket.from(addFacebook().error).forcingMappingKey;
        assertEquals(3999, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForcibly(sdk.activity, "facebook", "wrong-key", null, cb)).code());
        assertNull(SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForcibly(sdk.activity, "facebook", key, null, cb)).error);
        assertNull(logout(sdk).error);
        // Logging in with facebook now lands on byKey, which shows the forced mapping moved the
        // account.
        assertEquals(byKey, login(sdk, "facebook").data.getUserId());
        assertNotEquals(holder, byKey);

        assertNull(await(cb -> AuthHelper.removeMapping(sdk.activity, "facebook", cb)).error);
        assertEquals(Collections.singletonList("guest"), AuthHelper.getAuthMappingList());
    }

    @Test
    public void unconfiguredProviderAndUnreadableRepliesFailThroughTheCallback() {
        login(sdk, "guest");
        Map<String, Object> google = new HashMap<>();
        google.put("provider_name", "google");
        google.put("access_token", "token");
        // The ticket is built from JSON naming google, so all three paths below hit the
        // unconfigured provider and fail with 3202.
        ForcingMappingTicket ticket = ValueObject.fromJson("{\"idPCode\":\"google\",\"forcingMappingKey\":\"k\",\"accessToken\":\"t\"}", ForcingMappingTicket.class);
        assertEquals(3202, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingWithCredential(sdk.activity, google, cb)).code());
        assertEquals(3202, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForciblyByKey(sdk.activity, google, "k", cb)).code());
        assertEquals(3202, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForciblyByTicket(sdk.activity, ticket, cb)).code());

        for (String apiId : new String[]{"addMapping", "addMappingForcibly", "removeMapping"}) {
            // Each route answers success but gives authMappingList as a string. The SDK cannot
            // read that reply, so every call below fails through the callback with code 4.
            sdk.server.route("auth", apiId, call -> StandInServer.Reply.ok(new JSONObject().put("authMappingList", "none")));
        }
        // Switched to facebook so the ticket path gets past the provider check and reaches the
        // rerouted server.
        ticket.idPCode = "facebook";
        assertEquals(4, addFacebook().code());
        assertEquals(4, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForcibly(sdk.activity, "facebook", "k", null, cb)).code());
        assertEquals(4, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForciblyByTicket(sdk.activity, ticket, cb)).code());
        assertEquals(4, await(cb -> AuthHelper.removeMapping(sdk.activity, "facebook", cb)).code());
    }
}
