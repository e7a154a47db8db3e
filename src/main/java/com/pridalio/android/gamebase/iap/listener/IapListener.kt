package com.pridalio.android.gamebase.iap.listener

/**
 * Marker of the listeners GamebaseToastIap tells about purchase events.
 */
interface IapListener
