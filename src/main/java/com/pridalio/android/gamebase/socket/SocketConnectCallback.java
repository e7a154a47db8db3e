/*
 * Reports a finished connect attempt with the socket it concerns; a non-null GamebaseException
 * tells why the attempt failed.
 */
package com.pridalio.android.gamebase.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a connect attempt; a null error means the socket is connected.
 */
public interface SocketConnectCallback {
    void onResult(@NonNull IGamebaseSocket socket, @Nullable GamebaseException error);
}
