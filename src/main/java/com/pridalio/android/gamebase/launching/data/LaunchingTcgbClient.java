/*
 * Groups the client settings of the launching reply: stability, the inner common indicator and the
 * forced remote settings, each null when absent.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * Client settings of the launching information.
 */
public class LaunchingTcgbClient extends ValueObject {
    private LaunchingStability stability;
    private LaunchingInnerCommonIndicator innerCommonIndicator;
    private ForceRemoteSettings forceRemoteSettings;

    public LaunchingStability getStability() {
        return stability;
    }

    public LaunchingInnerCommonIndicator getInnerCommonIndicator() {
        return innerCommonIndicator;
    }

    /**
     * The return type is ValueObject, so callers must cast the result to ForceRemoteSettings to
     * use it as that type.
     */
    public ValueObject getForceRemoteSettings() {
        return forceRemoteSettings;
    }

    /** Provider settings that override the local ones, per IdP code. */
    public static class ForceRemoteSettings extends ValueObject {
        /**
         * Has no getter here. Keys are IdP codes, and values are left untyped.
         */
        private Map<String, Object> idP;
    }
}
