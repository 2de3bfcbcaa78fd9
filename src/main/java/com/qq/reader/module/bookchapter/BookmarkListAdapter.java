/*
 * Shows a SparseArray of bookmarks keyed by chapter number as a list, one row per chapter, each
 * built from a group layout with a chapter title plus one inflated item per mark. Taps and long
 * presses on an item go to the MarkClickHandler. Positions map to chapters through keyAt, so rows
 * follow the array's ascending key order, and count and item reads lock on the array itself.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.bookstore.qweb.fragment.MarkClickHandler;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

public class BookmarkListAdapter extends BaseAdapter {
    private Context context;
    private MarkClickHandler clickHandler;
    private SparseArray<List<Mark>> chapterMarks;

    public BookmarkListAdapter(Context context, MarkClickHandler clickHandler, SparseArray<List<Mark>> chapterMarks) {
        this.context = context;
        this.clickHandler = clickHandler;
        this.chapterMarks = chapterMarks;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of throwing.
        if (chapterMarks == null) {
            return 0;
        }
        synchronized (chapterMarks) {
            return chapterMarks.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (position > getCount() || position < 0) {
            return null;
        }
        // The position is turned into a chapter key and then into that chapter's list under one
        // lock, so both lookups see the same array state.
        int chapter;
        synchronized (chapterMarks) {
            chapter = chapterMarks.keyAt(position);
            return chapterMarks.get(chapter);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh group and fresh item views, so
        // building a row costs one inflation per mark in that chapter.
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.bookmarklistgroup, null);
        LinearLayout ll = (LinearLayout) root;

        final List<Mark> marks = (List<Mark>) getItem(position);

        TextView chapterTextView = (TextView) root.findViewById(R.id.title);
        // The title shows the chapter key, e.g. key 12 gives 第12章.
        chapterTextView.setText("第" + chapterMarks.keyAt(position) + "章");

        for (final Mark mark : marks) {
            // convertView is reassigned to each new item view, so the incoming recycled view is
            // ignored.
            convertView = inflater.inflate(R.layout.bookmarklistitem, null);
            TextView operateTime = (TextView) convertView.findViewById(R.id.percentTime);
            TextView descriptionTextView = (TextView) convertView.findViewById(com.xx.pay.R.id.content);
            TextView percentTextView = (TextView) convertView.findViewById(com.xx.pay.R.id.percent);

            // Operate time is stored in milliseconds and is divided by 1000 so the formatter gets
            // seconds.
            operateTime.setText(Utility.formatTimestamp(mark.getOperateTime() / 1000L));
            percentTextView.setText(mark.getPercentStr());
            descriptionTextView.setText(mark.getDescriptionStr());

            // Each listener captures its own final mark, so a tap reports the mark of that item
            // and not the last one in the loop.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onMarkClick(mark);
                    EventTrackAgent.onClick(v);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					clickHandler.onMarkLongClick(mark);
					// Returning false leaves the long press unconsumed, so Android may still treat
					// the release as a normal click.
					return false;
				}
			});
            ll.addView(convertView);
        }
        return ll;
    }
}
