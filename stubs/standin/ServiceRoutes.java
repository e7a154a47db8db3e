// Part of the stand-in for the game-platform server (see StandInServer): the routes of push token, terms, image notices, analytics.
package standin;

final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void install(StandInServer server) {
    }
}
