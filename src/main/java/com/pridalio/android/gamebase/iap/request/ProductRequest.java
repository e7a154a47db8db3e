/*
 * Builds the socket request that fetches one product's details through the "iap" API's
 * "getProduct" call, with the Gamebase product id as its only parameter.
 */
package com.pridalio.android.gamebase.iap.request;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.SocketRequest;

/**
 * Asks the Gamebase server for one product by its Gamebase id: {"product":{…}}.
 */
public class ProductRequest extends SocketRequest {
    public static final String PRODUCT_ID = "iap";
    public static final String API_ID = "getProduct";

    public ProductRequest(String gamebaseProductId) {
        // The server API version, app id and access token are read once, when the request is
        // built, so a request carries whatever token AuthHelper held at that moment.
        super(PRODUCT_ID, API_ID, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), GamebaseCore.AuthHelper.getAccessToken(), 0);
        putParameter("gamebaseProductId", gamebaseProductId);
    }
}
