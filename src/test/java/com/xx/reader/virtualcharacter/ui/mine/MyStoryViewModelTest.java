/*
 * Loads the first page, then a load-more while StandIn refuses, then another load-more once it
 * serves again. Each LiveData is observed into one shared list, so the list's size counts the
 * answers received.
 */
package com.xx.reader.virtualcharacter.ui.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.pageframe.define.LoadSignal;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** A load-more that fails is asked for again with the same page, so no page of stories is skipped. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryViewModelTest {

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        try (StandIn s = new StandIn()) {
            MyStoryViewModel model = new MyStoryViewModel();
            List<ObserverEntity> results = new ArrayList<>();
            model.loadLiveData(LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_INIT)).observeForever(results::add);
            StandIn.await(() -> results.size() == 1);
            // The first page is number 1, and the trailing & keeps 1 from matching 10 or any later
            // page.
            assertTrue(s.request("myStory").contains("pageNum=1&"));
            s.refuse();
            model.loadLiveData(LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_MORE)).observeForever(results::add);
            StandIn.await(() -> results.size() == 2);
            assertFalse(results.get(1).isSuccess());
            s.serve();
            model.loadLiveData(LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_MORE)).observeForever(results::add);
            StandIn.await(() -> results.size() == 3);
            String last = s.requests.get(s.requests.size() - 1);
            // After a failed load-more, the next one still asks for page 2, the page the failed
            // one wanted; the last recorded request is that retry.
            assertTrue(last, last.contains("myStory?pageNum=2&"));
        }
    }
}
