package com.qq.reader.cservice.adv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader footer's help messages are read from an ad check response. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFootHelperAdapterTest {

    @Test
    public void readsAHelpInfoBlock() throws Exception {
        new ReaderFootHelperAdapter().parseHelpInfo("{\"helpInfo\":{\"period\":5,\"black\":1,"
                + "\"messageInfo\":[{\"adId\":3,\"message\":\"翻页可以点屏幕两侧\"}],\"commonInfo\":[]}}", 1000L);
    }
}
