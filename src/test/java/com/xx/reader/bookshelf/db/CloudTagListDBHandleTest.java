/*
 * Saves a cloud tag for book 880003 and reads it back by book id, checking that its hash field
 * still holds the cover URL. It then puts the table back to the rows it had before.
 */
package com.xx.reader.bookshelf.db;

import static org.junit.Assert.assertEquals;

import com.xx.reader.bookshelf.cloud.CloudTag;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf's cloud tags as stored in cloud_tag_shelf. */
@RunWith(RobolectricTestRunner.class)
public class CloudTagListDBHandleTest {

    @Test
    public void aSavedTagKeepsItsCoverUrl() {
        CloudTagListDBHandle handle = CloudTagListDBHandle.getInstance();
        // This snapshot is written back in the finally block, so the test's tag is removed even
        // when the assertion fails.
        ArrayList<CloudTag> before = handle.queryAll();
        try {
            CloudTag tag = new CloudTag(880003L, 0, 1);
            tag.setFileName("书");
            tag.setHash("https://cover.example/880003.jpg");
            handle.saveTag(tag);
            CloudTag back = handle.queryByBookId(880003L, false);
            assertEquals("https://cover.example/880003.jpg", back.getHash());
        } finally {
            handle.replaceAll(before);
        }
    }
}
