/*
 * The constant names are lowercase to match the query values exactly, because valueOf is
 * case-sensitive.
 */
package com.pridalio.android.gamebase.protocol

/**
 * What gamebase://opencontact does with the contact URL; the names are the query values.
 */
enum class OpenContactSchemeType {
    showwebview,
    openbrowser,
    loadurl,
}
