/*
 * Lays out a vertical RecyclerView of five fixed-height rows in a 500 by 1000 box and asks
 * XxEndPagePagerSnapHelper which child it would snap to. Each row stores its adapter position in
 * its tag, so the assert can name the chosen child by position. The helper is never attached to
 * the list: findSnapView is called with the layout manager directly.
 */
package com.xx.reader.read.ui.line.endpage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end page's vertical pager snaps to the child nearest the middle of the list. */
@RunWith(RobolectricTestRunner.class)
public class XxEndPagePagerSnapHelperTest {

    @Test
    public void snapsToTheChildAtTheMiddle() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Every row is 400 pixels tall, so the 1000-pixel list lays out rows 0, 1 and 2,
                // with the third one partly cut off.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The tag holds the position so that the view returned by findSnapView can be
                // identified.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // measure and layout must both run before the query so the manager has children at known
        // offsets; without them it has no children to choose from.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);

        XxEndPagePagerSnapHelper helper = new XxEndPagePagerSnapHelper();
        // Snapping is switched on explicitly before the snap view is requested.
        helper.setSnapEnabled(true);
        // rows at 0-400, 400-800 and 800-1200: the middle (500) lies in the second
        assertEquals(1, helper.findSnapView(manager).getTag());
    }
}
