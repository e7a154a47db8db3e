// Stand-in for the Facebook SDK's com.facebook.CallbackManager (sign-in SDK, not in the build).
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login answers at once, so no activity result is ever pending here.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
