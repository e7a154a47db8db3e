/*
 * Loads a whole text by name from one of four places behind a common interface. Each source
 * decodes the content with LanguageConstants.CHARSET and returns null when the text is missing or
 * cannot be fetched. A warning is logged through the shared warn helper only when the caller asks
 * for it. readAll closes every stream it reads, so no caller is left holding an open stream.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads a text by name. Returns null when it is absent; showWarningLog logs why.
 */
interface StringSource {
    fun loadString(context: Context, path: String, showWarningLog: Boolean): String?
}

private const val TAG = "StringSource"

/**
 * use closes the stream even when reading throws; readText loads the whole content into memory at
 * once.
 */
private fun InputStream.readAll(): String = use { it.reader(LanguageConstants.CHARSET).readText() }

/**
 * Keeps each source's null path silent unless the caller passes true.
 */
private fun warn(showWarningLog: Boolean, message: String) {
    if (showWarningLog) {
        Logger.w(TAG, message)
    }
}

/** A bundled file (class path resource), else a file of that name in the app's files folder. */
class FileStringSource : StringSource {
    override fun loadString(context: Context, path: String, showWarningLog: Boolean): String? {
        // The class path is tried first, so a bundled resource wins over a file of the same name
        // in filesDir; takeIf turns a directory or a missing path into null.
        val stream = FileStringSource::class.java.classLoader?.getResourceAsStream(path)
            ?: File(context.filesDir, path).takeIf { it.isFile }?.inputStream()
        if (stream == null) {
            warn(showWarningLog, "File '$path' not found.")
            return null
        }
        // Errors raised while reading here are not caught and reach the caller.
        return stream.readAll()
    }
}

/** A file in the app's assets. */
class AssetStringSource : StringSource {
    /**
     * Any exception from opening or reading the asset, such as a missing name, becomes null.
     */
    override fun loadString(context: Context, path: String, showWarningLog: Boolean): String? = try {
        context.assets.open(path).readAll()
    } catch (e: Exception) {
        warn(showWarningLog, "Asset '$path' not read : ${e.message}")
        null
    }
}

/** An HTTP GET of the URL given as path. */
class NetworkStringSource : StringSource {
    override fun loadString(context: Context, path: String, showWarningLog: Boolean): String? {
        var connection: HttpURLConnection? = null
        return try {
            // The path must be an absolute URL; a malformed one throws and is caught below as a
            // failure.
            connection = URL(path).openConnection() as HttpURLConnection
            // Connecting and reading each wait at most TIMEOUT_MILLIS, converted to Int.
            connection.connectTimeout = LanguageConstants.TIMEOUT_MILLIS.toInt()
            connection.readTimeout = LanguageConstants.TIMEOUT_MILLIS.toInt()
            // Only status 200 returns content; any other code gives null with a warning.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.readAll()
            } else {
                warn(showWarningLog, "GET '$path' answered ${connection.responseCode}.")
                null
            }
        } catch (e: Exception) {
            warn(showWarningLog, "GET '$path' failed : ${e.message}")
            null
        } finally {
            // Runs on every path, so the connection is released after success, a bad status or an
            // exception.
            connection?.disconnect()
        }
    }
}

/** A res/raw resource of that name. */
object RawStringSource : StringSource {
    override fun loadString(context: Context, path: String, showWarningLog: Boolean): String? {
        // getIdentifier searches this app's package by resource name without the extension, for
        // example "strings" for res/raw/strings.json, and returns 0 when no raw resource has that
        // name.
        val id = context.resources.getIdentifier(path, "raw", context.packageName)
        if (id == 0) {
            warn(showWarningLog, "Raw resource '$path' not found.")
            return null
        }
        // Errors raised while reading here are not caught and reach the caller.
        return context.resources.openRawResource(id).readAll()
    }
}
