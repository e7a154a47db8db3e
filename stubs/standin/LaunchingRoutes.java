// Part of the stand-in for the game-platform server (see StandInServer): the routes of launching info and status, contact URL, short-term ticket.
package standin;

final class LaunchingRoutes {

    private LaunchingRoutes() {
    }

    static void install(StandInServer server) {
    }
}
