/*
 * String keys under which the SDK stores user, auth, launching, terms, device, init, report and
 * purchase values. Each constant's value is the literal key, so changing a value stops earlier
 * stored data from being found.
 */
package com.pridalio.android.gamebase;

public final class StorageKeys {

    /**
     * Keys related with User.
     */
    public static final String guestUuid = "guest_uuid";

    /**
     * Keys related with Auth.
     */
    public static final String authGamebaseToken = "auth_gamebase_token";
    public static final String authLastLoggedInUserId = "auth_last_logged_in_user_id";
    public static final String authLastLoggedInIdp = "auth_last_logged_in_idp";
    public static final String authLastLoggedInProvider = "auth_last_logged_in_provider";
    public static final String authLastLoggedInThirdIdpCode = "auth_last_logged_in_third_idp_code";

    /**
     * Keys related with Launching.
     */
    public static final String launchingLastCheckedNoticeTime = "launching_last_checked_notice_time";

    /**
     * From here on, values mix naming styles: authExtraParams is camel case, and the image notice
     * key uses dots. They must stay exactly as written to match existing stored data.
     */
    public static final String gamebaseSubCode= "gamebase_sub_code";
    public static final String authExtraParams = "authExtraParams";

    /**
     * Keys related with ImageNotice
     */
    public static final String imageNoticeDisableIdList = "gamebase.imagenotice.disable.id.list";

    public static final String termsVersion = "terms_version";

    public static final String termsSequence = "terms_sequence";

    public static final String termsUpdatePayload = "terms_update_payload";

    /**
     * The constant name and its stored key differ, so code that reads storage directly must use
     * the string value.
     */
    public static final String remoteDeviceKey = "device_key";

    public static final String initFailedMaybeTerminatedService = "init_failed_maybe_terminated_service";

    public static final String initLastUserZoneType = "init_last_user_zone_type";
    public static final String internalReportConfiguration = "internal_report_configuration";

    public static final String purchaseInitSettings = "purchase_init_settings";
    public static final String purchaseInitErrorLog = "purchase_init_error_log";
}
