/*
 * Adds a retry count and a ceiling to WebSocketRequest; isRetryable holds until increaseRetryCount
 * has been called maxRetryCount times.
 */
package com.pridalio.android.gamebase.websocket;

/**
 * A request sent through the socket manager. A failed send is retried while retries are left
 * (none unless the request raises maxRetryCount, as a read-only request may).
 */
public abstract class SocketRequest extends WebSocketRequest {

    private int retryCount;
    private int maxRetryCount;

    protected SocketRequest(String productId, String apiId, String version, String appId, String token, int requestType) {
        super(productId, apiId, version, appId, token, requestType);
    }

    protected void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * With maxRetryCount 2, counts 0 and 1 are retryable and 2 is not; a ceiling of 0 never is.
     */
    public boolean isRetryable() {
        return retryCount < maxRetryCount;
    }

    public void increaseRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
