package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Launching listener that receives a failure.
 * 실패를 수신 할 런칭 리스너.
 */
public interface LaunchingFailedListener extends LaunchingListener {
    /**
     * 가동 실패시 호출되는 함수
     * @param exception 예외
     */
    void onGetLaunchingFailed(final GamebaseException exception);
}
