package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.offlinewebview.offline.OfflinePackDownloadManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The offline web package that the start sets up: a page that it holds opens from the app with the offline flag. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {

    @Test
    public void aPageThePackageHoldsOpensWithTheOfflineFlag() throws Exception {
        Activity main = StartTest.startLauncher();
        // the package folder is in the app's storage (unset, it would be the relative "nulloffline/")
        File pack = new File(OfflinePackDownloadManager.getOfflineRootDir(), "vipcenter");
        assertTrue(pack.getPath(), pack.isAbsolute());
        pack.mkdirs();
        Files.write(new File(pack, "index.html").toPath(), "<html><body>vip</body></html>".getBytes("UTF-8"));
        try {
            assertTrue(JumpActivityUtil.openWebPage(main, "https://h5.example/vipcenter/index.html?id=3", null));
            WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("https://h5.example/vipcenter/index.html?id=3&offline=1",
                    Shadows.shadowOf(browser.mWebPage.getSystemWebView()).getLastLoadedUrl());
        } finally {
            new File(pack, "index.html").delete();
            pack.delete();
        }
    }
}
