/*
 * Checks shared building blocks without initializing the SDK. GamebaseError builds exceptions that
 * keep a code, domain, cause and default message. PreferencesUtil stores encrypted strings, ints
 * and maps. JsonUtil and ValueObject round-trip JSON, and ServerResponse classifies server replies
 * from their header. Only PreferencesUtil needs the Robolectric application, which it receives
 * through initialize.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseErrorUtil;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @Test
    public void errorsKeepTheirCodeDomainCauseAndDefaultText() {
        Exception cause = new java.net.SocketTimeoutException("slow");
        GamebaseException timeout = GamebaseError.newError("socket", 101, cause);
        assertEquals(101, timeout.getCode());
        assertEquals("socket", timeout.getDomain());
        assertSame(cause, timeout.getCause());
        GamebaseException appended = GamebaseError.newErrorWithAppendMessage("auth", 3, "'userId' is null");
        assertEquals(3, appended.getCode());
        // The appended message starts with the default text for the same domain and code and ends
        // with the extra text, so the default is kept and extended.
        assertTrue(appended.getMessage().startsWith(GamebaseError.newError("auth", 3).getMessage()));
        assertTrue(appended.getMessage().endsWith("'userId' is null"));
        // Both errors use domain "x" but give different messages, so the default text depends on
        // the code.
        assertNotEquals(GamebaseError.newError("x", 12345).getMessage(), GamebaseError.newError("x", 110).getMessage());
        assertTrue(GamebaseErrorUtil.isError(timeout));
        // A null exception counts as success and not as an error.
        assertFalse(GamebaseErrorUtil.isError(null));
        assertTrue(GamebaseErrorUtil.isSuccess(null));
    }

    @Test
    public void encryptedPreferencesRoundTripAndAreNotStoredInPlainText() throws Exception {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        PreferencesUtil.putEncryptedString("zone", "real-zone");
        PreferencesUtil.putEncryptedString("seq", "42");
        assertEquals("real-zone", PreferencesUtil.getEncryptedString("zone", null));
        assertEquals(42, PreferencesUtil.getEncryptedInt("seq", 0));
        // The raw stored value must not contain the plaintext, so getString sees only the
        // encrypted form.
        assertFalse(PreferencesUtil.getString("zone", "").contains("real-zone"));
        // Different plaintexts under different keys must give different raw values.
        assertNotEquals(PreferencesUtil.getString("zone", null), PreferencesUtil.getString("seq", null));

        // A second initialize must still decrypt the value written before it, so stored values
        // outlive reinitialization.
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        assertEquals("real-zone", PreferencesUtil.getEncryptedString("zone", null));
        // A value written without encryption cannot be decrypted, and getEncryptedString returns
        // the default rather than the raw text.
        PreferencesUtil.putString("zone", "not encrypted");
        assertEquals("default", PreferencesUtil.getEncryptedString("zone", "default"));
        // A key that was never written gives back the default int.
        assertEquals(-1, PreferencesUtil.getEncryptedInt("missing", -1));

        Map<String, Object> extra = new HashMap<>();
        extra.put("subCode", "s1");
        extra.put("ids", Arrays.asList(1, 2));
        // The map must come back equal, so the nested list has to keep its elements as Integer 1
        // and 2, since Integer does not equal Long.
        PreferencesUtil.putMap("extra", extra);
        assertEquals(extra, PreferencesUtil.getMap("extra"));
    }

    @Test
    public void jsonValuesRoundTripThroughMapsValueObjectsAndPackets() throws Exception {
        Map<String, Object> nested = new HashMap<>();
        nested.put("flag", true);
        // The null value must survive both JSON paths as a key that maps to null, or the map
        // comparison fails.
        nested.put("none", null);
        Map<String, Object> map = new HashMap<>();
        // The embedded quote tests escaping, and 7 must come back as Integer while 2.5 comes back
        // as Double for the maps to compare equal.
        map.put("text", "a\"b");
        map.put("number", 7);
        map.put("list", Arrays.asList("x", 2.5, nested));
        map.put("map", nested);
        assertEquals(map, JsonUtil.toMap(JsonUtil.toJSONString(map)));
        assertEquals(map, JsonUtil.toMap(JsonUtil.toJSONObject(map).toString()));
        // toJSONObject of null returns null rather than an empty object.
        assertNull(JsonUtil.toJSONObject(null));

        // A LaunchingInfo parsed from JSON and written back with toJsonString must keep its
        // string, list and map fields.
        LaunchingInfo info = ValueObject.fromJson(
                "{\"appTypeCode\":\"GAME\",\"encryptionCheckingKeywords\":[\"token\"],\"iapIdMap\":{\"GG\":\"k\"}}", LaunchingInfo.class);
        LaunchingInfo again = ValueObject.fromJson(info.toJsonString(), LaunchingInfo.class);
        assertEquals("GAME", again.getAppTypeCode());
        assertEquals(Arrays.asList("token"), again.getEncryptionCheckingKeywords());
        assertEquals("k", again.getIapIdMap().get("GG"));

        // A header with isSuccessful false and resultCode 401 must count as an issuance error but
        // not as a bad request, and body fields outside the header stay readable through
        // getJsonObject.
        ServerResponse reply = new ServerResponse("{\"header\":{\"transactionId\":\"t1\",\"isSuccessful\":false,"
                + "\"resultCode\":401,\"resultMessage\":\"expired\"},\"userId\":\"u\"}");
        assertEquals("t1", reply.getTransactionId());
        assertFalse(reply.isSuccessful());
        assertTrue(reply.isIssuanceError());
        assertFalse(reply.isBadRequest());
        assertFalse(reply.isServerPush());
        assertEquals("u", reply.getJsonObject().getString("userId"));
        // A header holding serverPush marks the reply as a push. It then has no transaction id,
        // its type, stamp and flags are read from the serverPush object, and getData returns the
        // data object as JSON text.
        ServerResponse push = new ServerResponse("{\"header\":{\"serverPush\":{\"type\":\"kickout\",\"stamp\":5,"
                + "\"logout\":true}},\"data\":{\"a\":1}}");
        assertTrue(push.isServerPush());
        assertNull(push.getTransactionId());
        assertEquals("kickout", push.getType());
        assertEquals(5, push.getStamp());
        assertTrue(push.isLogout());
        assertFalse(push.isPopup());
        assertEquals("{\"a\":1}", push.getData());
    }
}
