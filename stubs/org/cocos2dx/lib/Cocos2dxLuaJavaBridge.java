// Stand-in for the Cocos2d-x engine's Lua bridge (org.cocos2dx.lib): prints and records what reaches Lua.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** What reached Lua, in order: "call ID VALUE" or "release ID". */
    public static final List<String> received = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("call " + luaFunctionId + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }

    private static int record(String s) {
        System.out.println("[lua] " + s);
        received.add(s);
        // The engine's bridge returns what the Lua function returns; this stub always returns 0.
        return 0;
    }
}
