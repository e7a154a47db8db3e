/*
 * Two entry points for answers; how handle and dispatch differ is left to implementations.
 */
package unnamed;

/** How SDKs and listeners send answers to the game (Lua). */
public interface PlatformResponder {
    void handlePlatformResponse(int type, String data, int reqid);

    void dispatchPlatformResponse(int type, String data, int reqid);
}
