// Stand-in for the maker's push message (com.nhncloud.android.push.message.NhnCloudPushMessage):
// the data extras (mutable) and the body among them.
package com.nhncloud.android.push.message;

import java.util.Map;

public class NhnCloudPushMessage {
    private final Map<String, String> extras;

    public NhnCloudPushMessage(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getBody() {
        return extras.get("body");
    }

    @Override
    public String toString() {
        return "NhnCloudPushMessage{extras=" + extras + "}";
    }
}
