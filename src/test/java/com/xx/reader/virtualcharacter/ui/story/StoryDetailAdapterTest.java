/*
 * Builds a StoryDetailAdapter from a StoryDetail passed in through setResponse, then checks the
 * adapter's row types by position. The declared comment count and the list of comments actually
 * returned are set separately. The test expects the returned comments in rows 1 to 3 and a row of
 * another type after them.
 */
package com.xx.reader.virtualcharacter.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.xx.reader.api.bean.NetResult;
import com.xx.reader.virtualcharacter.ui.data.StoryComment;
import com.xx.reader.virtualcharacter.ui.data.StoryDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The story detail list: the story, the returned comments, then one "all comments" row. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailAdapterTest {

    private static StoryDetailAdapter adapter(int commentCount, int returned) {
        StoryDetail detail = new StoryDetail();
        detail.setCommentCount(commentCount);
        List<StoryComment> comments = new ArrayList<>();
        for (int i = 0; i < returned; i++) {
            comments.add(new StoryComment());
        }
        detail.setCommentList(comments);
        StoryDetailAdapter adapter = new StoryDetailAdapter(new StoryDetailViewModel(RuntimeEnvironment.getApplication()));
        adapter.setResponse(NetResult.create(0, "", detail));
        return adapter;
    }

    @Test
    public void everyReturnedCommentIsACommentRowAndOnlyTheLastRowLoadsMore() {
        StoryDetailAdapter three = adapter(5, 3);
        // One story row, three returned comments and one trailing row give 1 + 3 + 1 = 5.
        assertEquals(5, three.getItemCount());
        int comment = three.getItemViewType(1);
        assertEquals(comment, three.getItemViewType(2));
        assertEquals(comment, three.getItemViewType(3));
        assertNotEquals(comment, three.getItemViewType(4));
    }
}
