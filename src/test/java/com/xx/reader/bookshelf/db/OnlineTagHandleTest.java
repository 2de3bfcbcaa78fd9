/*
 * Saves two online reading tags with last-read times 1000 and 2000, lists all tags, and checks
 * that the newer one comes first. Both tags are deleted afterwards.
 */
package com.xx.reader.bookshelf.db;

import static org.junit.Assert.assertEquals;

import com.xx.reader.bookshelf.model.OnlineTag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading records of online books. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTagHandleTest {

    @Test
    public void allTagsComeLastReadFirst() {
        OnlineTagHandle handle = OnlineTagHandle.getInstance();
        // The third argument is the last-read time that sets the order: 2000 is greater than 1000,
        // so 880002 is expected before 880001.
        OnlineTag older = new OnlineTag("880001", "", 1000L);
        OnlineTag newer = new OnlineTag("880002", "", 2000L);
        try {
            handle.saveTag(older);
            handle.saveTag(newer);
            List<String> ids = new ArrayList<>();
            for (OnlineTag tag : handle.getAllTags()) {
                // The store may hold other rows, so only the two test ids are collected, keeping
                // their relative order.
                if ("880001".equals(tag.getId()) || "880002".equals(tag.getId())) {
                    ids.add(tag.getId());
                }
            }
            List<String> expected = new ArrayList<>();
            expected.add("880002");
            expected.add("880001");
            assertEquals(expected, ids);
        } finally {
            // The tags are deleted in the finally block, so they are not left in the store for
            // other tests, even after a failure.
            handle.deleteTag(older);
            handle.deleteTag(newer);
        }
    }
}
