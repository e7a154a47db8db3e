package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one IdP from the launching information, and the additional information of the
 * login call that uses them.
 */
public class AuthProviderConfiguration {

    private final String providerName;
    private final String clientId;
    private final Map<String, Object> providerSettings;
    private final String thirdIdPCode;
    private final boolean debugMode;
    private final boolean sandbox;
    private final Map<String, Object> additionalInfo;

    public AuthProviderConfiguration(String providerName, String clientId, Map<String, Object> providerSettings,
                                     String thirdIdPCode, boolean debugMode, boolean sandbox,
                                     Map<String, Object> additionalInfo) {
        this.providerName = providerName;
        this.clientId = clientId;
        this.providerSettings = providerSettings != null ? providerSettings : new HashMap<String, Object>();
        this.thirdIdPCode = thirdIdPCode;
        this.debugMode = debugMode;
        this.sandbox = sandbox;
        this.additionalInfo = additionalInfo;
    }

    /**
     * A copy carrying the additional information of one login call.
     */
    public AuthProviderConfiguration withAdditionalInfo(Map<String, Object> additionalInfo) {
        return new AuthProviderConfiguration(providerName, clientId, providerSettings, thirdIdPCode, debugMode, sandbox, additionalInfo);
    }

    public String getProviderName() {
        return providerName;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Never null.
     */
    public Map<String, Object> getProviderSettings() {
        return providerSettings;
    }

    public String getThirdIdPCode() {
        return thirdIdPCode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return "AuthProviderConfiguration{providerName='" + providerName + "', clientId='" + clientId
                + "', providerSettings=" + providerSettings + ", thirdIdPCode='" + thirdIdPCode
                + "', debugMode=" + debugMode + ", sandbox=" + sandbox + ", additionalInfo=" + additionalInfo + '}';
    }
}
