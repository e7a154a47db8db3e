package com.pridalio.android.gamebase.analytics.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's facts about its user: level, and optionally channel, character and class.
 */
public final class GameUserData {
    private final int userLevel;
    private String channelId;
    private String characterId;
    private String classId;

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

    public GameUserData setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public GameUserData setClassId(String classId) {
        this.classId = classId;
        return this;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("userLevel", userLevel);
        map.put("channelId", channelId);
        map.put("characterId", characterId);
        map.put("classId", classId);
        return map;
    }
}
