package com.pridalio.android.gamebase.imagenotice;

/**
 * How image notices are shown; the notices are passed on with it and need no setting yet.
 */
public final class ImageNoticeConfiguration {
}
