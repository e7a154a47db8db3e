/*
 * Runs the commands given in the commands property, or a default list, against a freshly set-up
 * AppActivity with Lua handler 1 registered, idling the main looper after each one so posted work
 * shows in the output.
 */
package com.velraren.digisoul;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldanex.lua.LuaJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game app under Robolectric and feeds it platform commands, as Lua would:
 * mvn -B test -Dtest=AppStart -Dcommands='192:https://example.org;220:;4028:r1,login,player1'
 * (";"-separated "cmd:params"). Prints each command and what reaches Lua ([lua]) and the SDK hub ([sdk hub]).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() {
        String commands = System.getProperty("commands",
                "192:https://example.org;220:;40:pay1|o1|info1|||||||3;4028:r1,login,player1;10:0;77:x");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Set after setup, so logs from activity creation are not printed.
        ShadowLog.stream = System.out;
        LuaJavaBridge.registerScriptHandler("game", 1);
        for (String c : commands.split(";")) {
            // Splits at the first colon only, so URLs keep theirs; a command with no colon gets
            // empty params, and a number that won't parse throws.
            String[] p = c.split(":", 2);
            System.out.println("> " + c);
            LuaJavaBridge.handlePlatformRequest(0, Integer.parseInt(p[0].trim()), p.length > 1 ? p[1] : "");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
