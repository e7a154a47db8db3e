package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.IGamebaseSocket;

/**
 * Called with either a response and a null error, or a null response and an error.
 */
public interface ResponseCallback {
    /**
     * send 후의 응답 또는 에러를 받는 함수
     *
     * @param socket   request를 보낸 socket
     * @param response 서버로부터 수신된 응답 패킷
     * @param error    오류에 대한 정보
     */
    void onResponse(@NonNull IGamebaseSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException error);
}
