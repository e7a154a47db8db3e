/*
 * Read-only view of the server's launching reply, with private fields and getters only. It groups
 * the status, update URLs, maintenance and notice details, client settings, app keys, the IAP id
 * map, IdP info, encryption word lists and customer service info. Nothing is given a default, so
 * when a key is missing from the reply its object field stays null and sandbox stays false.
 * Callers must null-check the maps, lists and nested objects before use.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * The launching information the server answers (its fields sit at the top level of the reply).
 */
public class LaunchingInfo extends ValueObject {
    /**
     * Its code decides whether the game may go on; see LaunchingStatus.
     */
    private LaunchingStatus status;
    private String marketUrl;
    private String forceUpdateDetailUrl;
    /**
     * Exposed through getMaintenanceInfo, not getMaintenance.
     */
    private LaunchingMaintenanceInfo maintenance;
    private LaunchingNoticeInfo notice;
    private LaunchingTcgbClient tcgbClient;
    private String appTypeCode;
    private boolean sandbox;
    /**
     * String-keyed maps from the server, returned as the same references, so a caller that changes
     * a returned map changes this object.
     */
    private Map<String, String> appKeys;
    private Map<String, String> iapIdMap;
    /**
     * Values are left untyped; callers cast each entry themselves.
     */
    private Map<String, Object> idpInfo;
    private List<String> encryptionInvalidCharacters;
    private List<String> encryptionCheckingKeywords;
    /**
     * Read together with csType, which names how this URL is used.
     */
    private String csUrl;
    private String csType;

    public LaunchingStatus getStatus() {
        return status;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getForceUpdateDetailUrl() {
        return forceUpdateDetailUrl;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return maintenance;
    }

    public LaunchingNoticeInfo getNotice() {
        return notice;
    }

    public LaunchingTcgbClient getTcgbClient() {
        return tcgbClient;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public Map<String, String> getAppKeys() {
        return appKeys;
    }

    public Map<String, String> getIapIdMap() {
        return iapIdMap;
    }

    public Map<String, Object> getIdpInfo() {
        return idpInfo;
    }

    public List<String> getEncryptionInvalidCharacters() {
        return encryptionInvalidCharacters;
    }

    public List<String> getEncryptionCheckingKeywords() {
        return encryptionCheckingKeywords;
    }

    public String getCsUrl() {
        return csUrl;
    }

    /** The name of a contact.ContactUrlType constant. */
    public String getCsType() {
        return csType;
    }
}
