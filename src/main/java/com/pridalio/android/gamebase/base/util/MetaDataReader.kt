package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager

/** Reads the app's manifest meta-data. */
object MetaDataReader {
    /**
     * The value under [key] and true, or [defaultValue] and false when it is missing. A missing
     * value throws when [required].
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun read(context: Context, key: String, defaultValue: Any?, required: Boolean): Pair<Any?, Boolean> {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        if (metaData != null && metaData.containsKey(key)) {
            return Pair(metaData.get(key), true)
        }
        check(!required) { "The meta-data '$key' is missing." }
        return Pair(defaultValue, false)
    }
}
