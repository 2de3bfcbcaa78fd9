/*
 * Checks how the app's offline web packages reach the in-app browser under Robolectric. A package
 * folder is either written by hand under OfflinePackDownloadManager's root directory or installed
 * from the StandIn server's version-check answer. A page under it is then opened with
 * JumpActivityUtil.openWebPage, and the WebBrowserForContents is built from the launcher's next
 * started intent. The WebView's last loaded URL and its WebViewClient's shouldInterceptRequest
 * answers show whether the package was used. The offline root and the OfflinePackManager and
 * OfflinePackDownloadManager singletons are shared between tests, so files, handlers and resources
 * are put back in finally blocks.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.offline.OfflineCheckVersionTaskHandler;
import com.qq.reader.component.offlinewebview.async.net.INetTaskHandler;
import com.qq.reader.component.offlinewebview.offline.OfflinePack;
import com.qq.reader.component.offlinewebview.offline.OfflinePackDBHelper;
import com.qq.reader.component.offlinewebview.offline.OfflinePackDownloadManager;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/**
 * The offline web package that the start sets up: the package the server lists is installed from the start, and a page
 * that a package holds opens from the app with the offline flag, its files served from the package.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {

    /**
     * Writes a one-file vipcenter package, then opens a page whose path starts with that folder
     * name. The browser must load the URL with offline=1 added after the existing query, so
     * "...index.html?id=3" becomes "...index.html?id=3&offline=1".
     */
    @Test
    public void aPageThePackageHoldsOpensWithTheOfflineFlag() throws Exception {
        Activity main = StartTest.startLauncher();
        // the package folder is in the app's storage (unset, it would be the relative "nulloffline/")
        File pack = new File(OfflinePackDownloadManager.getOfflineRootDir(), "vipcenter");
        // An absolute path shows the offline root was resolved against app storage; the assert
        // message prints the path when it is not.
        assertTrue(pack.getPath(), pack.isAbsolute());
        // The result of mkdirs is ignored, so a folder left from an earlier run is reused.
        pack.mkdirs();
        Files.write(new File(pack, "index.html").toPath(), "<html><body>vip</body></html>".getBytes("UTF-8"));
        try {
            // openWebPage returns true when it started an activity; Robolectric does not launch
            // it, so the browser is built from that started intent below.
            assertTrue(JumpActivityUtil.openWebPage(main, "https://h5.example/vipcenter/index.html?id=3", null));
            WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("https://h5.example/vipcenter/index.html?id=3&offline=1",
                    Shadows.shadowOf(browser.mWebPage.getSystemWebView()).getLastLoadedUrl());
        } finally {
            // The file is deleted before its folder because File.delete removes only empty
            // directories.
            new File(pack, "index.html").delete();
            pack.delete();
        }
    }

    /**
     * Builds the smallest WebResourceRequest a WebViewClient can answer in shouldInterceptRequest:
     * a GET for a sub-resource rather than the main frame, with no headers, no redirect and no
     * gesture.
     */
    private static android.webkit.WebResourceRequest request(String url) {
        return new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
    }

    /**
     * With the StandIn server running, the start sends the version check. The test waits until the
     * listed readguide package's style.css is on disk and the download manager lists readguide,
     * then opens a page from that package.
     */
    @Test
    public void theStartInstallsThePackageTheServerListsAndTheBrowserServesItsFiles() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity main = StartTest.startLauncher();
            // the check posts the local packages (none on a fresh install); the listed package is downloaded and unzipped
            assertNotNull(server.request("POST /xxsy/offline/checkVersion"));
            File css = new File(OfflinePackDownloadManager.getOfflineResDir("readguide"), "style.css");
            // StandIn.await keeps checking until the file exists, because the download and unzip
            // finish after the start has returned.
            StandIn.await(css::exists);
            assertTrue(OfflinePackDownloadManager.getInstance().getAllResources().containsKey("readguide"));

            assertTrue(JumpActivityUtil.openWebPage(main, "https://h5.platform.example/readguide/index.html", null));
            WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            android.webkit.WebView web = browser.mWebPage.getSystemWebView();
            // This URL has no query, so offline=1 is joined with '?' rather than the '&' used in
            // the vipcenter test.
            assertEquals("https://h5.platform.example/readguide/index.html?offline=1", Shadows.shadowOf(web).getLastLoadedUrl());
            // The client answers the stylesheet from the unzipped package; the expected text is
            // the style.css inside the package the server lists.
            android.webkit.WebResourceResponse served = Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                    request("https://h5.platform.example/readguide/style.css"));
            assertEquals("body{margin:16px;color:#333;background:#fff}\nh1{font-size:20px}\n",
                    new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Same hand-written vipcenter package with a stylesheet added. The request carries a ?v=2
     * query, so the file must be matched by its path without the query to be served.
     */
    @Test
    public void theBrowserServesAPackagesStylesheetFromThePackage() throws Exception {
        Activity main = StartTest.startLauncher();
        File pack = new File(OfflinePackDownloadManager.getOfflineRootDir(), "vipcenter");
        pack.mkdirs();
        Files.write(new File(pack, "index.html").toPath(), "<html><body>vip</body></html>".getBytes("UTF-8"));
        Files.write(new File(pack, "style.css").toPath(), "body{color:#333}".getBytes("UTF-8"));
        try {
            assertTrue(JumpActivityUtil.openWebPage(main, "https://h5.example/vipcenter/index.html?id=3", null));
            WebBrowserForContents browser = Robolectric.buildActivity(WebBrowserForContents.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            android.webkit.WebView web = browser.mWebPage.getSystemWebView();
            // the page asks for its stylesheet, as the web view hands the request to its client
            android.webkit.WebResourceResponse css = Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                    request("https://h5.example/vipcenter/style.css?v=2"));
            // A null answer would make the WebView fetch the stylesheet from the network rather
            // than from the package.
            assertTrue(css != null);
            assertEquals("body{color:#333}", new String(css.getData().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Files go before the folder, which File.delete removes only once it is empty.
            new File(pack, "style.css").delete();
            new File(pack, "index.html").delete();
            pack.delete();
        }
    }

    /**
     * Records an installed readguide package in the database, then makes the version check answer
     * an HTML error page instead of JSON. After the check message is handled, readguide must still
     * be listed.
     */
    @Test
    public void aServerAnswerThatIsNotJsonKeepsTheInstalledPackages() {
        OfflinePackDBHelper.getInstance().saveSubResData(new OfflinePack.SubResData("readguide", 3, "https://h5.example/readguide.zip", 1));
        // The lambda reports every check as a success, so the broken answer has to be dealt with
        // when it is parsed, not as a network failure.
        INetTaskHandler broken = (callback, requestBody) -> callback.onSuccess("<html>502 Bad Gateway</html>");
        OfflinePackManager.getInstance().setNetTaskHandler(broken);
        try {
            Message check = Message.obtain();
            check.what = 1001;
            // handleMessage is called directly rather than sent through a Handler, so no looper
            // step is needed to deliver the message.
            OfflinePackManager.getInstance().handleMessage(check);
            assertTrue(OfflinePackDownloadManager.getInstance().getAllResources().containsKey("readguide"));
        } finally {
            // Both managers outlive the test: the default OfflineCheckVersionTaskHandler is put
            // back and the resource list cleared, so later tests start without packages.
            OfflinePackManager.getInstance().setNetTaskHandler(new OfflineCheckVersionTaskHandler());
            OfflinePackDownloadManager.getInstance().clearAllResources();
        }
    }
}
