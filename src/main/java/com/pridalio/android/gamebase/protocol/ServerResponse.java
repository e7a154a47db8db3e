/*
 * Parses one packet into a JSONObject in the constructor, then answers every question with opt
 * lookups that have defaults, so a missing key never throws. Reply accessors read the header. Push
 * accessors read header.serverPush through push(), which uses an empty object when the packet is
 * not a push. Only an unparseable packet throws, and only from the constructor.
 */
package com.pridalio.android.gamebase.protocol;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A packet from the server. A reply carries {@code header.transactionId}, {@code isSuccessful},
 * {@code resultCode} and {@code resultMessage}, with its result fields at the top level next to
 * the header. A server push carries {@code header.serverPush} (type, productId, stamp and the
 * flags disconnect, stopHeartbeat, logout, popup) and top-level {@code popup}, {@code data} and
 * {@code message}.
 */
public class ServerResponse {

    public static final int RESULT_BAD_REQUEST = 400;
    public static final int RESULT_TOKEN_INVALID = 401;

    private final String packet;
    private final JSONObject json;
    private final JSONObject header;
    @Nullable
    private final JSONObject serverPush;

    /**
     * A packet without a header object gets an empty one, so isSuccessful gives false and
     * getResultCode gives -1 instead of throwing.
     */
    public ServerResponse(String packet) throws JSONException {
        this.packet = packet;
        this.json = new JSONObject(packet);
        JSONObject header = json.optJSONObject("header");
        this.header = header != null ? header : new JSONObject();
        // Null when the header has no serverPush object; this field alone decides isServerPush.
        this.serverPush = this.header.optJSONObject("serverPush");
    }

    /** The whole packet as received. */
    public String getBody() {
        return packet;
    }

    /**
     * Same raw packet as getBody.
     */
    public String getJsonString() {
        return getBody();
    }

    public JSONObject getJsonObject() {
        return json;
    }

    public boolean isSuccessful() {
        return header.optBoolean("isSuccessful", false);
    }

    /**
     * Same value as isSuccessful.
     */
    public boolean isSuccess() {
        return isSuccessful();
    }

    public int getResultCode() {
        // -1 marks a missing code, so a missing code never matches 400 or 401.
        return header.optInt("resultCode", -1);
    }

    public String getResultMessage() {
        return header.optString("resultMessage", "");
    }

    public boolean isBadRequest() {
        return getResultCode() == RESULT_BAD_REQUEST;
    }

    /** The access token was refused (invalid or expired), so the saved one should be dropped. */
    public boolean isIssuanceError() {
        return getResultCode() == RESULT_TOKEN_INVALID;
    }

    @Nullable
    public String getTransactionId() {
        // Returns null rather than an empty string when transactionId is absent, as in a push.
        return header.optString("transactionId", null);
    }

    public boolean isServerPush() {
        return serverPush != null;
    }

    private JSONObject push() {
        // For a reply, a new empty object keeps every push getter at its default.
        return serverPush != null ? serverPush : new JSONObject();
    }

    public String getType() {
        return push().optString("type", "");
    }

    @Nullable
    public String getProductId() {
        return push().optString("productId", null);
    }

    public long getStamp() {
        return push().optLong("stamp", 0L);
    }

    public boolean isDisconnect() {
        return push().optBoolean("disconnect", false);
    }

    public boolean isStopHeartbeat() {
        return push().optBoolean("stopHeartbeat", false);
    }

    public boolean isLogout() {
        return push().optBoolean("logout", false);
    }

    public boolean isPopup() {
        // The header flag wins when it is present. Otherwise a top-level popup object implies it,
        // so a push with a popup object but no flag reports true.
        return push().optBoolean("popup", json.optJSONObject("popup") != null);
    }

    @Nullable
    public Map<String, Object> getPopupMap() {
        JSONObject popup = json.optJSONObject("popup");
        if (popup == null) {
            return null;
        }
        try {
            // The popup goes through its string form because JsonUtil takes text, and a conversion
            // error gives null, just as a missing popup does.
            return JsonUtil.toMap(popup.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public String getData() {
        Object data = json.opt("data");
        // JSON null counts as absent. An object or array comes back as its JSON text, and a number
        // as its digits, so 5 gives "5".
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    public String getMessage() {
        // Falls back to the whole packet, so a push without a message still yields text.
        return json.optString("message", packet);
    }

    @Override
    public String toString() {
        return packet;
    }
}
