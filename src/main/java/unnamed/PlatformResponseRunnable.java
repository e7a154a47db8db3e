/*
 * When run, sends type, data and reqid to the registered Lua handler, even for a nonzero reqid.
 * CallbackResponseRunnable instead routes a nonzero reqid to callbackLua.
 */
package unnamed;

import com.raldanex.lua.LuaJavaBridge;
import com.velraren.digisoul.AppActivity;

/** Runs on the GL thread: the response goes to the registered Lua handler. */
public class PlatformResponseRunnable implements Runnable {
    private final int type;
    private final String data;
    private final int reqid;

    public PlatformResponseRunnable(AppActivity activity, int type, String data, int reqid) {
        this.type = type;
        this.data = data;
        this.reqid = reqid;
    }

    @Override
    public void run() {
        LuaJavaBridge.handlePlatformResponse(type, data, reqid);
    }
}
