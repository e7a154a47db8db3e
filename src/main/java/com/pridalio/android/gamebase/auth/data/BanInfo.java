/*
 * Reads the ban object from the reply body kept on the error, through
 * AuthErrors.getResponseObject, and fills the public fields from it with ValueObject.fromJson.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

import org.json.JSONObject;

/**
 * Why and how long a user is banned, from the "ban" object of the server reply that the ban
 * error (code 7) carries.
 */
public class BanInfo extends ValueObject {

    public String userId;
    /**
     * GamebaseConstants.TEMPORARY or PERMANENT.
     */
    public String banType;
    /**
     * beginDate and endDate are epoch milliseconds; BanPopup shows them as a period unless the ban
     * is permanent.
     */
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    /**
     * Null when the error carries no ban information.
     */
    public static BanInfo from(GamebaseException exception) {
        JSONObject ban = AuthErrors.getResponseObject(exception, "ban");
        return ban == null ? null : ValueObject.fromJson(ban.toString(), BanInfo.class);
    }
}
