// Part of the stand-in for the game-platform server (see StandInServer): the routes of accounts: logins, mapping, transfer, logout, withdrawal, ban.
package standin;

final class AuthRoutes {

    private AuthRoutes() {
    }

    static void install(StandInServer server) {
    }
}
