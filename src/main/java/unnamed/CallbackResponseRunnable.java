/*
 * Carries a response to Lua and picks its route by reqid when run. For example, reqid 7 passes
 * only data and 7 to callbackLua and drops type, while reqid 0 passes type, data and 0 to the
 * handler.
 */
package unnamed;

import com.raldanex.lua.LuaJavaBridge;
import com.velraren.digisoul.AppActivity;

/**
 * Runs on the GL thread: a nonzero reqid is the one-shot Lua function that waits for this answer (it gets
 * "success" and is released); with reqid 0 the response goes to the registered Lua handler.
 */
public class CallbackResponseRunnable implements Runnable {
    private final int type;
    private final String data;
    private final int reqid;

    public CallbackResponseRunnable(AppActivity activity, int type, String data, int reqid) {
        this.type = type;
        this.data = data;
        this.reqid = reqid;
    }

    @Override
    public void run() {
        if (reqid != 0) LuaJavaBridge.callbackLua(data, reqid);
        else LuaJavaBridge.handlePlatformResponse(type, data, reqid);
    }
}
