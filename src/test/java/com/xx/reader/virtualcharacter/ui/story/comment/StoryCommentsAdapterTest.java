/*
 * Tests StoryCommentsAdapter's two list updates, replaceComments and appendComments, which both
 * take a has-more flag. After each step it checks the row count and the text of the trailing
 * footer. The footer text comes from a view holder that is really created and bound, so the check
 * covers binding and not only a stored flag.
 */
package com.xx.reader.virtualcharacter.ui.story.comment;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.virtualcharacter.ui.data.StoryComment;
import com.xx.reader.virtualcharacter.ui.story.StoryDetailViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comments sheet list: the comments, then one footer telling whether more are coming. */
@RunWith(RobolectricTestRunner.class)
public class StoryCommentsAdapterTest {

    /**
     * Creates a holder for the last row's view type under a throwaway FrameLayout parent and binds
     * it; the cast assumes the footer's root view is a TextView.
     */
    private static String footer(StoryCommentsAdapter adapter) {
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(last));
        adapter.onBindViewHolder(holder, last);
        return ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void aRefreshReplacesTheCommentsAndTheFooterFollowsHasMore() {
        StoryCommentsAdapter adapter = new StoryCommentsAdapter(
                new StoryDetailViewModel(RuntimeEnvironment.getApplication()), "301");
        adapter.replaceComments(Arrays.asList(new StoryComment(), new StoryComment()), true);
        assertEquals(3, adapter.getItemCount());
        assertEquals(StoryCommentsAdapter.Companion.getLoadingFooter().getText(), footer(adapter));

        adapter.appendComments(Arrays.asList(new StoryComment()), false);
        assertEquals(4, adapter.getItemCount());
        assertEquals(StoryCommentsAdapter.Companion.getNoMoreFooter().getText(), footer(adapter));

        // every comment was deleted elsewhere: the refresh empties the list
        adapter.replaceComments(new ArrayList<>(), false);
        // Even an empty refresh keeps the footer row, so the count is 0 + 1.
        assertEquals(1, adapter.getItemCount());
        assertEquals(StoryCommentsAdapter.Companion.getNoMoreFooter().getText(), footer(adapter));
    }
}
