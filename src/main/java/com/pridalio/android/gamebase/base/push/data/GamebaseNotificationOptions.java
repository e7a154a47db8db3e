package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How push notifications are shown: while the app is in the foreground or not, with a badge,
 * with sound, their priority, small icon and sound file names.
 */
public class GamebaseNotificationOptions extends ValueObject {
    private boolean foregroundEnabled;
    private boolean badgeEnabled;
    private boolean soundEnabled;
    private int priority;
    private String smallIconName;
    private String soundFileName;

    public GamebaseNotificationOptions(boolean foregroundEnabled, boolean badgeEnabled, boolean soundEnabled,
                                       int priority, String smallIconName, String soundFileName) {
        this.foregroundEnabled = foregroundEnabled;
        this.badgeEnabled = badgeEnabled;
        this.soundEnabled = soundEnabled;
        this.priority = priority;
        this.smallIconName = smallIconName;
        this.soundFileName = soundFileName;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }
}
