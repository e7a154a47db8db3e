// Part of the stand-in for the game-platform server (see StandInServer): the routes of purchases: product list, product by id, products by market item id.
package standin;

import standin.StandInServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Products are what tests and the example gave with addProduct; the answers are computed from them. */
public final class PurchaseRoutes {
    private static final String PRODUCTS = "purchase.products";

    private PurchaseRoutes() {
    }

    static void install(StandInServer server) {
        server.route("iap", "getProductList", call -> Reply.ok(new JSONObject()
                .put("products", select(server, "isActive", true))
                .put("invalidProducts", select(server, "isActive", false))));
        server.route("iap", "getProduct", call -> {
            JSONArray found = select(server, "gamebaseProductId", call.value("gamebaseProductId"));
            return found.length() == 0
                    ? Reply.fail(404, "No product '" + call.value("gamebaseProductId") + "'.")
                    : Reply.ok(new JSONObject().put("product", found.get(0)));
        });
        server.route("iap", "getProductsByMarketItemId", call -> Reply.ok(new JSONObject()
                .put("products", select(server, "marketItemId", call.value("marketItemId")))));
    }

    /** Test hook: a product of the app, sold in the store as marketItemId. */
    public static void addProduct(StandInServer server, String gamebaseProductId, String marketItemId,
                                  String name, boolean active) throws JSONException {
        products(server).add(new JSONObject()
                .put("gamebaseProductId", gamebaseProductId)
                .put("marketItemId", marketItemId)
                .put("gamebaseProductName", name)
                .put("isActive", active));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> products(StandInServer server) {
        return (List<JSONObject>) server.store().computeIfAbsent(PRODUCTS, k -> new CopyOnWriteArrayList<JSONObject>());
    }

    private static JSONArray select(StandInServer server, String key, Object value) {
        JSONArray result = new JSONArray();
        for (JSONObject product : products(server)) {
            if (String.valueOf(value).equals(String.valueOf(product.opt(key)))) {
                result.put(product);
            }
        }
        return result;
    }
}
