/*
 * The user level is fixed when the object is made, and the channel ID can be set afterwards
 * through a chainable setter. toMap turns both into a map of values.
 */
package com.pridalio.android.gamebase.analytics.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's facts about its user: level, and optionally channel, character and class.
 */
public final class GameUserData {
    private final int userLevel;
    /**
     * Null until setChannelId is called.
     */
    private String channelId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public GameUserData setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Builds a new HashMap on each call and always includes the channel key, so level 5 with no
     * channel gives {userLevel=5, channelId=null}.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("userLevel", userLevel);
        map.put("channelId", channelId);
        return map;
    }
}
