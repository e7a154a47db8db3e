// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (sign-in SDK, not in the build).
package com.facebook;

public final class FacebookRequestError {

    private final FacebookException exception;

    public FacebookRequestError(String message) {
        this.exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + exception.getMessage() + "}";
    }
}
