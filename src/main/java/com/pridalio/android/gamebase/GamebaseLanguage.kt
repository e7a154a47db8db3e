/*
 * Holds the display language and looks up SDK popup strings. initialize loads the bundled file
 * through a file string source into per-language tables, then always calls onInitialized.
 * getLocalizedStringValue searches those tables. Before a successful load every lookup returns the
 * key itself.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringSourceProvider
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import org.json.JSONObject
import java.util.Locale

/**
 * The display language and the localized strings of the SDK's popups. The strings come from the
 * bundled file STRINGS_FILE: {"en": {"key": "text", ...}, "ko": {...}, ...}. A key is looked up in
 * the display language, then its base language ("zh" for "zh-CN"), the device language and "en";
 * when none has it, the key itself is returned.
 */
class GamebaseLanguage : LaunchingInfoListener() {
    private var languageCode: String? = null
    /**
     * Maps each language code to a key-to-text table; the whole map is replaced only on a
     * successful parse.
     */
    private var tables: Map<String, Map<String, String>> = emptyMap()

    /**
     * Loads the string tables, then calls onInitialized, also when loading failed.
     */
    fun initialize(context: Context, onInitialized: () -> Unit) {
        try {
            // A null result from the source leaves the previous tables in place.
            StringSourceProvider.createSource(GamebaseStringSourceType.FILE)
                .loadString(context, STRINGS_FILE, true)
                ?.let { tables = parse(it) }
        } catch (e: Exception) {
            Logger.w(TAG, "Localized strings not loaded : ${e.message}")
        }
        // Outside the try, so callers go on with key-only fallbacks when loading fails.
        onInitialized()
    }

    fun setDisplayLanguageCode(displayLanguageCode: String?) {
        languageCode = displayLanguageCode
    }

    /** The code set last, or the device language when none is set. */
    fun getDisplayLanguageCode(): String =
        languageCode.takeUnless { it.isNullOrEmpty() } ?: Locale.getDefault().language

    fun getLocalizedStringValue(key: String): String {
        val display = getDisplayLanguageCode()
        // Example: display "zh-CN" on an English device tries zh-CN, zh, en, en; a code with no
        // '-' is simply tried twice.
        return listOf(display, display.substringBefore('-'), Locale.getDefault().language, "en")
            .firstNotNullOfOrNull { tables[it]?.get(key) } ?: key
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo?) {
    }

    private fun parse(text: String): Map<String, Map<String, String>> {
        val root = JSONObject(text)
        // getJSONObject throws when a language's value is not an object; the whole parse then
        // fails and initialize's catch keeps the old tables.
        return root.keys().asSequence().associateWith { language ->
            val table = root.getJSONObject(language)
            table.keys().asSequence().associateWith { table.getString(it) }
        }
    }

    companion object {
        private const val TAG = "GamebaseLanguage"
        const val STRINGS_FILE = "gamebase_localized_strings.json"
    }
}
