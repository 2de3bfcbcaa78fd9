package com.xx.reader.read.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's settings are kept in the app's preferences and read back through their fallback rules. */
@RunWith(RobolectricTestRunner.class)
public class ReaderConfigTest {

    private static void store(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("xx_readpage_config", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    @Test
    public void themeAndFlipModeAreKeptAndUnknownStoredValuesFallBack() {
        ReaderConfig.INSTANCE.setReaderTheme(ReaderTheme.Companion.getShadow());
        ReaderConfig.INSTANCE.setFlipMode(FlipMode.SLIDE_UPDOWN);
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("xx_readpage_config", Context.MODE_PRIVATE)
                .getInt("key_reader_theme_config", -1));
        assertSame(ReaderTheme.Companion.getShadow(), ReaderConfig.INSTANCE.getReaderTheme());
        assertSame(FlipMode.SLIDE_UPDOWN, ReaderConfig.INSTANCE.getFlipMode());
        // a downloaded background's id reads back as a dynamic theme of that id, a negative one as the basic theme
        store("key_reader_theme_config", 12);
        assertEquals(12, ReaderConfig.INSTANCE.getReaderTheme().getId());
        assertEquals("dynamic", ReaderConfig.INSTANCE.getReaderTheme().getThemeName());
        store("key_reader_theme_config", -3);
        assertSame(ReaderTheme.Companion.getBasic(), ReaderConfig.INSTANCE.getReaderTheme());
        // a flip mode this version lacks reads back as the simple flip
        store("key_flip_mode_config", 9);
        assertSame(FlipMode.SIMPLE, ReaderConfig.INSTANCE.getFlipMode());
    }
}
