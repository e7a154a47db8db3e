package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

/**
 * The push token the server holds for the user, with its type and the user's agreements.
 */
public class GamebasePushTokenInfo extends ValueObject {
    private String pushType;
    private String token;
    private String userId;
    private String deviceCountryCode;
    private String timezone;
    private String registeredDateTime;
    private PushConfiguration agreement;

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceCountryCode() {
        return deviceCountryCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getRegisteredDateTime() {
        return registeredDateTime;
    }

    public PushConfiguration getAgreement() {
        return agreement;
    }
}
