package com.pridalio.android.gamebase.contact

/**
 * Reordering these constants changes their ordinal values and compareTo results.
 */
enum class ContactUrlType {
    NONE,           // URL 정보가 없는 경우
    CUSTOM,
    GAMEBASE,       // Gamebase 에서 제공하는 URL
    TOAST,
    NOT_DEFINED,    // 지정되지 않은 URL 타입
}
