package com.pridalio.android.gamebase.websocket;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One API call over the web socket. Each instance gets its own random transaction id, which is
 * used to match the reply.
 */
public class WebSocketRequest {

    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    private Map<String, Object> parameters;
    private Map<String, Object> headers;
    private Map<String, Object> payload;
    private String transactionId;
    private int requestType;

    /**
     * WebSocket API 요청을 생성한다. 접근 토큰이 있으면 header에 넣는다.
     *
     * @param productId   productId 값
     * @param apiId       API 요청을 위한 API ID
     * @param version     API Version
     * @param appId       appId 값
     * @param token       접근 토큰
     * @param requestType 요청 구분값
     */
    public WebSocketRequest(String productId, String apiId, String version, String appId, String token, int requestType) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;

        this.requestType = requestType;

        // A null or empty token adds no access token header.
        if (!TextUtils.isEmpty(token)) {
            putHeader("X-TCGB-Access-Token", token);
        }

        // A new UUID per instance; sending the same instance twice reuses the same id.
        transactionId = UUID.randomUUID().toString();
    }

    public String getProductId() {
        return productId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The maps are created on first put, so these getters return null until something is put.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * API 요청을 위한 parameter 값을 넣는다.
     *
     * @param key   parameter key
     * @param value parameter value
     */
    public final void putParameter(final String key, final Object value) {
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }

        parameters.put(key, value);
    }

    /**
     * API 요청을 위한 header 값을 넣는다.
     *
     * @param headerKey header key
     * @param headerValue header value
     */
    public void putHeader(final String headerKey, Object headerValue) {
        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put(headerKey, headerValue);
    }

    /**
     * API 요청을 위한 payload 값을 넣는다. 사용하지 않는다면 생략한다.
     *
     * @param key   payload object key
     * @param value payload object value
     */
    public final void putPayload(final String key, final Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }

        payload.put(key, value);
    }
}
