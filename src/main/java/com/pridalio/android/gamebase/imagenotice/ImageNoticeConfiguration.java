package com.pridalio.android.gamebase.imagenotice;

/**
 * How image notices are shown: the background colour behind them and how long to wait for them.
 */
public final class ImageNoticeConfiguration {
    private final int backgroundColor;
    private final long timeoutMs;

    public ImageNoticeConfiguration(int backgroundColor, long timeoutMs) {
        this.backgroundColor = backgroundColor;
        this.timeoutMs = timeoutMs;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
