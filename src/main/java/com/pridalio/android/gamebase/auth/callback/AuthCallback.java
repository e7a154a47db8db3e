/*
 * Empty marker interface that gives the authentication callback interfaces a shared supertype.
 */
package com.pridalio.android.gamebase.auth.callback;

public interface AuthCallback {
}
