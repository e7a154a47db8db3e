// Part of the stand-in for the game-platform server (see StandInServer): the routes of launching info and status, contact URL, short-term ticket.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * launching/getLaunching answers the launching info (status, URLs, app keys, IdPs, client settings) made
 * for the asking app and store; tests set the status and override top-level fields per server.
 */
public final class LaunchingRoutes {
    private static final String STATUS = "launching.status";
    private static final String FIELDS = "launching.fields";

    private LaunchingRoutes() {
    }

    static void install(StandInServer server) {
        server.route("launching", "getLaunching", call -> StandInServer.Reply.ok(info(server, call)));
    }

    /** The launching status the next launching requests get (200 until set). */
    public static void setStatus(StandInServer server, int code, String message) {
        try {
            server.store().put(STATUS, new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets or overrides one top-level field of the launching info (JSONObject, JSONArray, String or number). */
    public static void put(StandInServer server, String field, Object value) {
        fields(server).put(field, value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(StandInServer server) {
        return (Map<String, Object>) server.store().computeIfAbsent(FIELDS, k -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
    }

    private static JSONObject info(StandInServer server, StandInServer.Call call) throws JSONException {
        String appId = call.value("appId") != null ? call.value("appId") : call.appId;
        String storeCode = String.valueOf(call.value("storeCode"));
        String web = "http://" + server.getAddress().getHostString() + ":" + server.getPort() + "/" + appId;
        Object status = server.store().get(STATUS);
        JSONObject info = new JSONObject()
                .put("status", status != null ? status : new JSONObject().put("code", 200).put("message", "In service"))
                .put("marketUrl", web + "/market/" + storeCode + "/" + call.value("clientVersion"))
                .put("forceUpdateDetailUrl", web + "/update")
                .put("appTypeCode", "GAME")
                .put("sandbox", false)
                .put("tcgbClient", new JSONObject()
                        .put("stability", new JSONObject().put("useFlag", true).put("logLevel", "DEBUG").put("appKey", "log-" + appId))
                        .put("innerCommonIndicator", new JSONObject().put("useFlag", false).put("optionalPolicies", new JSONArray()))
                        .put("forceRemoteSettings", new JSONObject().put("idP", new JSONObject())))
                .put("appKeys", new JSONObject().put("iap", "iap-" + appId).put("push", "push-" + appId))
                .put("iapIdMap", new JSONObject().put(storeCode, "iap-" + appId + "-" + storeCode))
                .put("idpInfo", new JSONObject()
                        .put("guest", new JSONObject().put("clientId", appId).put("thirdIdPCode", "guest"))
                        .put("facebook", new JSONObject().put("clientId", "fb-" + appId).put("thirdIdPCode", "facebook")
                                .put("additional", new JSONObject().put("facebook_permission", new JSONArray().put("public_profile").put("email")))))
                .put("csUrl", web + "/contact")
                .put("csType", "GAMEBASE")
                .put("encryptionInvalidCharacters", new JSONArray().put("\n"))
                .put("encryptionCheckingKeywords", new JSONArray().put("token"));
        for (Map.Entry<String, Object> field : fields(server).entrySet()) {
            info.put(field.getKey(), field.getValue());
        }
        int code = info.getJSONObject("status").getInt("code");
        if ((code == 303 || code == 304) && !info.has("maintenance")) {
            long now = System.currentTimeMillis();
            info.put("maintenance", new JSONObject().put("url", web + "/maintenance").put("pageTypeCode", "DEFAULT")
                    .put("message", info.getJSONObject("status").optString("message")).put("timezone", "UTC")
                    .put("localBeginDate", now).put("localEndDate", now + 3600_000L).put("hideDate", false));
        }
        return info;
    }
}
