// Stand-in for the Facebook SDK's com.facebook.login.LoginBehavior (sign-in SDK, not in the build).
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only WEB_ONLY here; the SDK defines more behaviors.
     */
    WEB_ONLY
}
