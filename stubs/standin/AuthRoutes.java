// Part of the stand-in for the game-platform server (see StandInServer): the routes of accounts: logins, mapping, transfer, logout, withdrawal, ban, short-term tickets.
package standin;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Users are made per new IdP user (guest id, or the Facebook user the Graph "me" request names for
 * the token) and found again by it. Failures answer 400 (bad request), 401 (token, key or password
 * refused), 403 (banned, with "ban"), 404 (nothing to find) or 409 (IdP mapped to another user,
 * with "forcingMappingTicket").
 */
public final class AuthRoutes {

    static final String PRODUCT_ID = "auth";
    /** store() key of the short-term tickets: ticket to user id. */
    public static final String SHORT_TERM_TICKETS = "shortTermTickets";
    private static final String ACCOUNTS = "auth.accounts";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final class User {
        final String userId = "U" + random(12);
        /** idPCode to the user's key at that IdP. */
        final Map<String, String> mappings = new LinkedHashMap<>();
        JSONObject ban;
        long gracePeriodDate;
        String transferId;
        String transferPassword;
        long transferExpirationDate;
    }

    private static final class Accounts {
        final Map<String, User> users = new HashMap<>();
        /** "idPCode/authKey" to user id. */
        final Map<String, String> userOfIdp = new HashMap<>();
        final Map<String, String> userOfToken = new HashMap<>();
        /** Forcing mapping key to {idPCode, authKey}. */
        final Map<String, String[]> forcingKeys = new HashMap<>();
        final Map<String, String> userOfTransferId = new HashMap<>();

        User byToken(StandInServer.Call call) {
            String userId = call.accessToken == null ? null : userOfToken.get(call.accessToken);
            return userId == null ? null : users.get(userId);
        }

        String newToken(User user) {
            String token = "GB" + random(32);
            userOfToken.put(token, user.userId);
            return token;
        }

        /** Maps the IdP user to user, taking it from whoever held it. */
        void map(User user, String idPCode, String authKey) {
            String old = user.mappings.put(idPCode, authKey);
            if (old != null) {
                userOfIdp.remove(idPCode + "/" + old);
            }
            String holder = userOfIdp.put(idPCode + "/" + authKey, user.userId);
            if (holder != null && !holder.equals(user.userId)) {
                users.get(holder).mappings.remove(idPCode);
            }
        }

        StandInServer.Reply login(User user) throws JSONException {
            if (user.ban != null) {
                return StandInServer.Reply.fail(403, "banned", new JSONObject().put("ban", user.ban));
            }
            return StandInServer.Reply.ok(token(user, newToken(user)));
        }

        JSONObject token(User user, String accessToken) throws JSONException {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> mapping : user.mappings.entrySet()) {
                list.put(new JSONObject().put("idPCode", mapping.getKey()).put("authKey", mapping.getValue()));
            }
            return new JSONObject().put("userId", user.userId)
                    .put("gamebaseToken", new JSONObject().put("accessToken", accessToken))
                    .put("authMappingList", list);
        }

        JSONObject transfer(User user, boolean withPassword) throws JSONException {
            return new JSONObject().put("accountId", user.transferId)
                    .put("accountPassword", withPassword ? user.transferPassword : null)
                    .put("expirationDate", user.transferExpirationDate);
        }

        void setTransfer(User user, String id, String password) {
            userOfTransferId.remove(user.transferId);
            userOfTransferId.put(id, user.userId);
            user.transferId = id;
            user.transferPassword = password;
            user.transferExpirationDate = System.currentTimeMillis() + 30 * DAY_MS;
        }
    }

    private interface UserRoute {
        StandInServer.Reply answer(Accounts accounts, User user, StandInServer.Call call) throws JSONException;
    }

    private AuthRoutes() {
    }

    /** Bans the user: its logins answer 403 with the ban. */
    public static void ban(StandInServer server, String userId) throws JSONException {
        Accounts accounts = (Accounts) server.store().get(ACCOUNTS);
        synchronized (accounts) {
            accounts.users.get(userId).ban = new JSONObject().put("userId", userId).put("banType", "PERMANENT")
                    .put("beginDate", System.currentTimeMillis()).put("message", "Banned for \"abuse\".\nSee rules.")
                    .put("csInfo", "support@example.com");
        }
    }

    static void install(StandInServer server) {
        Accounts accounts = new Accounts();
        server.store().put(ACCOUNTS, accounts);
        server.store().put(SHORT_TERM_TICKETS, new HashMap<String, String>());
        route(server, accounts, "idPLogin", (a, u, call) -> {
            String idPCode = call.value("idPCode");
            String authKey = authKey(idPCode, call.value("accessToken"));
            if (authKey == null) {
                return StandInServer.Reply.fail(401, "IdP token refused");
            }
            String userId = a.userOfIdp.get(idPCode + "/" + authKey);
            User user = userId != null ? a.users.get(userId) : null;
            if (user == null) {
                user = new User();
                a.users.put(user.userId, user);
                a.map(user, idPCode, authKey);
            }
            return a.login(user);
        });
        route(server, accounts, "tokenLogin", (a, u, call) -> {
            String userId = a.userOfToken.get(String.valueOf(call.value("accessToken")));
            User user = userId == null ? null : a.users.get(userId);
            if (user == null) {
                return StandInServer.Reply.fail(401, "access token refused");
            }
            if (!user.mappings.containsKey(call.value("idPCode"))) {
                return StandInServer.Reply.fail(400, "IdP not mapped");
            }
            return a.login(user);
        });
        userRoute(server, accounts, "addMapping", (a, u, call) -> {
            String idPCode = call.value("idPCode");
            String authKey = authKey(idPCode, call.value("accessToken"));
            if (authKey == null) {
                return StandInServer.Reply.fail(401, "IdP token refused");
            }
            if (u.mappings.containsKey(idPCode)) {
                return StandInServer.Reply.fail(400, "IdP already mapped to this user");
            }
            String holder = a.userOfIdp.get(idPCode + "/" + authKey);
            if (holder != null) {
                String key = random(24);
                a.forcingKeys.put(key, new String[]{idPCode, authKey});
                JSONObject ticket = new JSONObject().put("idPCode", idPCode).put("forcingMappingKey", key)
                        .put("accessToken", a.newToken(a.users.get(holder)));
                return StandInServer.Reply.fail(409, "IdP mapped to another user", new JSONObject().put("forcingMappingTicket", ticket));
            }
            a.map(u, idPCode, authKey);
            return StandInServer.Reply.ok(a.token(u, call.accessToken));
        });
        userRoute(server, accounts, "addMappingForcibly", (a, u, call) -> {
            String[] forcing = a.forcingKeys.get(String.valueOf(call.value("forcingMappingKey")));
            String idpToken = call.value("accessToken");
            String mappedUserToken = call.value("mappedUserAccessToken");
            if (forcing == null
                    || idpToken != null && !forcing[1].equals(authKey(forcing[0], idpToken))
                    || mappedUserToken != null && !Objects.equals(a.userOfIdp.get(forcing[0] + "/" + forcing[1]), a.userOfToken.get(mappedUserToken))) {
                return StandInServer.Reply.fail(401, "forcing mapping refused");
            }
            a.forcingKeys.remove(call.value("forcingMappingKey"));
            a.map(u, forcing[0], forcing[1]);
            return StandInServer.Reply.ok(a.token(u, call.accessToken));
        });
        userRoute(server, accounts, "removeMapping", (a, u, call) -> {
            String idPCode = call.value("idPCode");
            if (!u.mappings.containsKey(idPCode) || u.mappings.size() == 1) {
                return StandInServer.Reply.fail(400, "IdP not mapped, or the only one");
            }
            a.userOfIdp.remove(idPCode + "/" + u.mappings.remove(idPCode));
            return StandInServer.Reply.ok(a.token(u, call.accessToken));
        });
        userRoute(server, accounts, "logout", (a, u, call) -> {
            a.userOfToken.remove(call.accessToken);
            return StandInServer.Reply.ok();
        });
        userRoute(server, accounts, "withdraw", (a, u, call) -> {
            a.users.remove(u.userId);
            a.userOfIdp.values().removeIf(u.userId::equals);
            a.userOfToken.values().removeIf(u.userId::equals);
            a.userOfTransferId.values().removeIf(u.userId::equals);
            return StandInServer.Reply.ok();
        });
        userRoute(server, accounts, "temporaryWithdrawal", (a, u, call) -> {
            if (u.gracePeriodDate == 0) {
                u.gracePeriodDate = System.currentTimeMillis() + 7 * DAY_MS;
            }
            return StandInServer.Reply.ok(new JSONObject().put("gracePeriodDate", u.gracePeriodDate));
        });
        userRoute(server, accounts, "cancelTemporaryWithdrawal", (a, u, call) -> {
            if (u.gracePeriodDate == 0) {
                return StandInServer.Reply.fail(400, "no temporary withdrawal");
            }
            u.gracePeriodDate = 0;
            return StandInServer.Reply.ok();
        });
        userRoute(server, accounts, "getTransferAccount", (a, u, call) -> u.transferId == null
                ? StandInServer.Reply.fail(404, "no transfer account")
                : StandInServer.Reply.ok(a.transfer(u, false)));
        userRoute(server, accounts, "issueTransferAccount", (a, u, call) -> {
            if (u.transferId != null) {
                return StandInServer.Reply.fail(400, "transfer account already issued");
            }
            a.setTransfer(u, random(8).toUpperCase(), random(10));
            return StandInServer.Reply.ok(a.transfer(u, true));
        });
        userRoute(server, accounts, "renewTransferAccount", (a, u, call) -> {
            if (u.transferId == null) {
                return StandInServer.Reply.fail(404, "no transfer account");
            }
            boolean auto = "AUTO".equals(call.value("renewalModeType"));
            boolean renewId = "ID_PASSWORD".equals(call.value("renewalTargetType"));
            String id = !renewId ? u.transferId : auto ? random(8).toUpperCase() : call.value("accountId");
            String password = auto ? random(10) : call.value("accountPassword");
            String owner = a.userOfTransferId.get(id);
            if (id == null || password == null || password.isEmpty() || owner != null && !owner.equals(u.userId)) {
                return StandInServer.Reply.fail(400, "account id or password refused");
            }
            a.setTransfer(u, id, password);
            return StandInServer.Reply.ok(a.transfer(u, true));
        });
        route(server, accounts, "transferAccountWithIdPLogin", (a, u, call) -> {
            String userId = a.userOfTransferId.get(String.valueOf(call.value("accountId")));
            User user = userId == null ? null : a.users.get(userId);
            String idPCode = call.value("idPCode");
            String authKey = authKey(idPCode, call.value("accessToken"));
            if (user == null || !user.transferPassword.equals(call.value("accountPassword"))
                    || user.transferExpirationDate < System.currentTimeMillis() || authKey == null) {
                return StandInServer.Reply.fail(401, "transfer account refused");
            }
            a.map(user, idPCode, authKey);
            return a.login(user);
        });
        route(server, accounts, "issueShortTermTicket", (a, u, call) -> {
            String userId = call.accessToken == null ? call.value("userId") : a.userOfToken.get(call.accessToken);
            if (userId == null) {
                return StandInServer.Reply.fail(401, "access token refused");
            }
            String ticket = random(32);
            @SuppressWarnings("unchecked")
            Map<String, String> tickets = (Map<String, String>) server.store().get(SHORT_TERM_TICKETS);
            tickets.put(ticket, userId);
            return StandInServer.Reply.ok(new JSONObject().put("ticket", ticket));
        });
    }

    private static void route(StandInServer server, Accounts accounts, String apiId, UserRoute route) {
        server.route(PRODUCT_ID, apiId, call -> {
            synchronized (accounts) {
                return route.answer(accounts, null, call);
            }
        });
    }

    /** A route for the user of the request's access token (401 without one). */
    private static void userRoute(StandInServer server, Accounts accounts, String apiId, UserRoute route) {
        route(server, accounts, apiId, (a, u, call) -> {
            User user = a.byToken(call);
            return user == null ? StandInServer.Reply.fail(401, "access token refused") : route.answer(a, user, call);
        });
    }

    /** The IdP's key for its user, checked as the server checks the IdP's token; null when refused. */
    private static String authKey(String idPCode, String idpToken) {
        if (idpToken == null || idpToken.isEmpty()) {
            return null;
        }
        if ("guest".equals(idPCode)) {
            return idpToken;
        }
        if ("facebook".equals(idPCode)) {
            String[] userId = new String[1];
            GraphRequest.newMeRequest(new AccessToken(idpToken, null, null),
                    (me, response) -> userId[0] = me == null ? null : me.optString("id", null)).executeAsync();
            return userId[0];
        }
        return null;
    }

    private static String random(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
