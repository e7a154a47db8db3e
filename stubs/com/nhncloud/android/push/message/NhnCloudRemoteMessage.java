// Stand-in for the maker's received push (com.nhncloud.android.push.message.NhnCloudRemoteMessage).
package com.nhncloud.android.push.message;

public class NhnCloudRemoteMessage {
    private final NhnCloudPushMessage message;

    public NhnCloudRemoteMessage(NhnCloudPushMessage message) {
        this.message = message;
    }

    public NhnCloudPushMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "NhnCloudRemoteMessage{message=" + message + "}";
    }
}
