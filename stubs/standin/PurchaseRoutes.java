// Part of the stand-in for the game-platform server (see StandInServer): the routes of purchases: product list, product by id, products by market item id.
package standin;

final class PurchaseRoutes {

    private PurchaseRoutes() {
    }

    static void install(StandInServer server) {
    }
}
