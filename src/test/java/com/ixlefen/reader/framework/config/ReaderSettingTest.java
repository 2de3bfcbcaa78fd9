/*
 * Checks how ReaderSetting picks its effective flip mode. It starts as the config's page count,
 * scroll auto-read gives 6 and overlap auto-read gives 7. Auto-read NONE returns to the value read
 * earlier, and only resetFlipMode reads the config again.
 */
package com.ixlefen.reader.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlefen.reader.framework.anno.AutoReadMode;
import com.ixlefen.reader.framework.manager.impl.DefaultReaderConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reader settings: the page-turn mode the reader uses, as the config and auto-read set it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingTest {

    @Test
    public void autoReadOverridesTheConfiguredFlipModeUntilReset() {
        // A one-element array lets the config's answer change after the setting has been built.
        final int[] pageCount = {2};
        ReaderSetting setting = new ReaderSetting(new DefaultReaderConfig(RuntimeEnvironment.getApplication()) {
            @Override
            public int getPageCount() {
                return pageCount[0];
            }
        });
        assertEquals(2, setting.getEffectiveFlipMode());
        setting.setAutoReadMode(AutoReadMode.SCROLL);
        assertEquals(6, setting.getEffectiveFlipMode());
        setting.setAutoReadMode(AutoReadMode.OVERLAP);
        assertEquals(7, setting.getEffectiveFlipMode());
        setting.setAutoReadMode(AutoReadMode.NONE);
        // a changed config is seen only after resetFlipMode
        pageCount[0] = 4;
        // Still 2, not 4, after auto-read is cleared.
        assertEquals(2, setting.getEffectiveFlipMode());
        setting.resetFlipMode();
        assertEquals(4, setting.getEffectiveFlipMode());
        // With this config, isShowParaTip is true.
        assertTrue(setting.isShowParaTip());
    }
}
