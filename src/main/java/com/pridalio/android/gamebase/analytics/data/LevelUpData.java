/*
 * Immutable pair of a level number and the moment it was reached; both values are fixed when the
 * object is built and are only read back through the getters.
 */
package com.pridalio.android.gamebase.analytics.data;

/**
 * One level-up of the user: the new level and when it happened (epoch milliseconds).
 */
public final class LevelUpData {
    private final int userLevel;
    private final long levelUpTime;

    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public long getLevelUpTime() {
        return levelUpTime;
    }
}
