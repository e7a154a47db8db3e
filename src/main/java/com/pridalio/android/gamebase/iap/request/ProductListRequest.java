package com.pridalio.android.gamebase.iap.request;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.SocketRequest;

/**
 * Asks the Gamebase server for the app's products: {"products":[…], "invalidProducts":[…]}.
 */
public class ProductListRequest extends SocketRequest {
    public static final String PRODUCT_ID = "iap";
    public static final String API_ID = "getProductList";

    public ProductListRequest() {
        super(PRODUCT_ID, API_ID, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), GamebaseCore.AuthHelper.getAccessToken(), 0);
    }
}
