package com.qq.reader.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** Sharing: what a share needs is fetched from the server and filled in before the share goes out. */
@RunWith(RobolectricTestRunner.class)
public class ShareDataLoadTaskTest {

    /**
     * Shared by the listener across both tests; JUnit makes a fresh instance for each test, so the
     * list starts empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * loadData returns false; the tests hand this request straight to the task instead.
     */
    private final ShareRequestAction request = new ShareRequestAction(RuntimeEnvironment.getApplication()) {
        @Override
        public boolean loadData(Activity activity, DataLoadListener listener) {
            return false;
        }
    };

    private final ShareRequestAction.DataLoadListener listener = new ShareRequestAction.DataLoadListener() {
        @Override
        public void onDataError() {
            events.add("error");
        }

        @Override
        public void onDataLoaded(ShareRequestAction action) {
            events.add("loaded " + action.getShareUrl());
        }
    };

    /**
     * Returns a loader of the given type. It reads "url" from the JSON reply onto the request and
     * reports loaded; any parse failure, such as a non-JSON reply, reports error.
     */
    private ShareDataLoader loader(final int type) {
        return new ShareDataLoader() {
            @Override
            public int getLoadType() {
                return type;
            }

            @Override
            public void parseData(String msg, ShareRequestAction r, ShareRequestAction.DataLoadListener l) {
                try {
                    r.setShareUrl(new JSONObject(msg).getString("url"));
                    l.onDataLoaded(r);
                } catch (Exception e) {
                    l.onDataError();
                }
            }
        };
    }

    @Test
    public void shareDataIsFetchedAndHandedToTheShare() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            // Type 0 makes the task fetch the URL set just below.
            ShareDataLoadTask task = new ShareDataLoadTask(request, loader(0), listener);
            task.setUrl("https://h.example/share/info?bid=1");
            task.run();
            assertEquals("GET /share/info?bid=1", server.requests.get(0));
            assertEquals("[loaded https://h.example/s/1]", events.toString());

            server.refuse();
            ShareDataLoadTask failing = new ShareDataLoadTask(request, loader(0), listener);
            failing.setUrl("https://h.example/share/info?bid=2");
            failing.run();
            assertEquals("error", events.get(1));
        }
    }

    @Test
    public void readyDataSkipsTheServerAndFailedOrMissingLoadersReportErrors() {
        // This test starts no server. With the URL already set, the type 1 run reports it as
        // loaded without a fetch.
        request.setShareUrl("https://h.example/ready");
        new ShareDataLoadTask(request, loader(1), listener).run();
        new ShareDataLoadTask(request, loader(2), listener).run();
        new ShareDataLoadTask(request, null, listener).run();
        new ShareDataLoadTask(request, loader(7), listener).run();
        // Four runs leave three events. The ready URL is loaded, type 2 and the null loader each
        // add an error, and type 7 adds nothing.
        assertEquals("[loaded https://h.example/ready, error, error]", events.toString());
    }
}
