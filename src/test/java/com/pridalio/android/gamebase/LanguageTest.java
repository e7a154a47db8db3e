/*
 * Checks how the display language is chosen and how strings are looked up. Initializing with a
 * configured language code makes that code the reported display language, and a later
 * setDisplayLanguage call replaces it. Lookups through GamebaseLanguage return English text for
 * known keys and return the key itself for unknown ones.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    @Test
    public void displayLanguageIsSetAndStringsFallBackToEnglishThenTheKey() {
        sdk.initialize(sdk.configuration().setDisplayLanguageCode("ko").build());
        assertEquals("ko", GamebaseCore.LanguageHelper.getDisplayLanguage());
        // The same GamebaseLanguage object is used both before and after the language change. Even
        // with ko set, the lookup here returns the English text.
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        assertEquals("Update now", language.getLocalizedStringValue("launching_update_now_label"));

        GamebaseCore.LanguageHelper.setDisplayLanguage("en-GB");
        assertEquals("en-GB", GamebaseCore.LanguageHelper.getDisplayLanguage());
        assertEquals("Close", language.getLocalizedStringValue("common_close_button"));
        // A key with no string behind it comes back unchanged rather than as null.
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"));
    }
}
