/*
 * Two read-only values from the launching reply, a list of policy names and a flag. There are only
 * getters, so a missing list stays null and a missing flag stays false.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * Optional policies handed to the maker's SDK when the use flag is set.
 */
public class LaunchingInnerCommonIndicator extends ValueObject {
    private List<String> optionalPolicies;
    private boolean useFlag;

    public List<String> getOptionalPolicies() {
        return optionalPolicies;
    }

    public boolean isUseFlag() {
        return useFlag;
    }
}
