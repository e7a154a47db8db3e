// Part of the stand-in for the game-platform server (see StandInServer): the routes of push token, terms, image notices, analytics.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;

/**
 * Push tokens, agreed terms, game user data and level-ups are kept per userId; the current terms
 * and the image notices are what the test hooks give. Failures answer 400 (a required value
 * missing, or not the current terms) or 404 (nothing to find).
 */
public final class ServiceRoutes {

    private static final String TERMS = "terms.current";
    private static final String NOTICES = "imageNotice.list";

    private ServiceRoutes() {
    }

    static void install(StandInServer server) {
        server.route("push", "registerToken", call -> {
            String userId = call.value("userId");
            String token = call.value("token");
            if (userId == null || token == null) {
                return StandInServer.Reply.fail(400, "userId and token are required");
            }
            JSONObject info = new JSONObject()
                    .put("pushType", call.value("pushType"))
                    .put("token", token)
                    .put("userId", userId)
                    .put("deviceCountryCode", call.value("deviceCountryCode"))
                    .put("timezone", call.value("timezone"))
                    .put("registeredDateTime", Instant.now().toString())
                    .put("agreement", new JSONObject()
                            .put("pushEnabled", Boolean.parseBoolean(call.value("pushEnabled")))
                            .put("adAgreement", Boolean.parseBoolean(call.value("adAgreement")))
                            .put("adAgreementNight", Boolean.parseBoolean(call.value("adAgreementNight"))));
            server.store().put("push.token/" + userId, info);
            return StandInServer.Reply.ok(info);
        });
        server.route("push", "queryToken", call -> found(server.store().get("push.token/" + call.value("userId")), "no push token"));

        server.route("terms", "queryTerms", call -> found(server.store().get(TERMS), "no terms"));
        server.route("terms", "updateTerms", call -> {
            JSONObject terms = (JSONObject) server.store().get(TERMS);
            String userId = call.value("userId");
            if (terms == null || userId == null || !String.valueOf(terms.getInt("termsSeq")).equals(call.value("termsSeq"))
                    || !terms.getString("termsVersion").equals(call.value("termsVersion"))) {
                return StandInServer.Reply.fail(400, "not the current terms, or no userId");
            }
            server.store().put("terms.agreed/" + userId, new JSONObject(call.value("contents")));
            return StandInServer.Reply.ok();
        });

        server.route("imageNotice", "getImageNotices", call -> {
            Object notices = server.store().get(NOTICES);
            return StandInServer.Reply.ok(new JSONObject().put("imageNotices", notices != null ? notices : new JSONArray()));
        });

        server.route("analytics", "setGameUserData", call -> {
            String userId = call.value("userId");
            if (userId == null || call.value("userLevel") == null) {
                return StandInServer.Reply.fail(400, "userId and userLevel are required");
            }
            JSONObject data = new JSONObject(call.parameters.toString());
            data.remove("userId");
            server.store().put("analytics.userData/" + userId, data);
            return StandInServer.Reply.ok();
        });
        server.route("analytics", "traceLevelUp", call -> {
            String userId = call.value("userId");
            if (userId == null || call.value("userLevel") == null) {
                return StandInServer.Reply.fail(400, "userId and userLevel are required");
            }
            levelUps(server, userId).put(new JSONObject()
                    .put("userLevel", Integer.parseInt(call.value("userLevel")))
                    .put("levelUpTime", Long.parseLong(call.value("levelUpTime"))));
            return StandInServer.Reply.ok();
        });
    }

    private static StandInServer.Reply found(Object fields, String what) {
        return fields == null ? StandInServer.Reply.fail(404, what) : StandInServer.Reply.ok((JSONObject) fields);
    }

    /** Test hook: the terms now in force, shown at url. */
    public static void setTerms(StandInServer server, int seq, String version, String url) throws org.json.JSONException {
        server.store().put(TERMS, new JSONObject().put("termsSeq", seq).put("termsVersion", version).put("termsUrl", url));
    }

    /** Test hook: one more image notice, shown at url. */
    public static synchronized void addImageNotice(StandInServer server, String id, String url) throws org.json.JSONException {
        JSONArray notices = (JSONArray) server.store().computeIfAbsent(NOTICES, k -> new JSONArray());
        notices.put(new JSONObject().put("imageNoticeId", id).put("url", url));
    }

    /** The terms answers the user sent last, or null. */
    public static JSONObject agreedTerms(StandInServer server, String userId) {
        return (JSONObject) server.store().get("terms.agreed/" + userId);
    }

    /** The game user data the server holds for the user, or null. */
    public static JSONObject gameUserData(StandInServer server, String userId) {
        return (JSONObject) server.store().get("analytics.userData/" + userId);
    }

    /** The level-ups traced for the user, oldest first. */
    public static synchronized JSONArray levelUps(StandInServer server, String userId) {
        return (JSONArray) server.store().computeIfAbsent("analytics.levelUps/" + userId, k -> new JSONArray());
    }
}
