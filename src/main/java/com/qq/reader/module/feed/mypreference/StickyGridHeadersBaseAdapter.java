package com.qq.reader.module.feed.mypreference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items are grouped under headers: StickyGridHeadersGridView shows each header as
 * a full row before its items. Adapters name their headers in one of several ways (count of
 * headers, items per header, or a header id per item); each default falls back on the next.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    View getHeaderView(int header, View convertView, ViewGroup parent);

    default int getNumHeaders() {
        return getHeaderCount();
    }

    default int getHeaderCount() {
        return getSectionCount();
    }

    default int getSectionCount() {
        return 0;
    }

    /** Items under the header: by default those whose header id is the header's index. */
    default int getCountForHeader(int header) {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getHeaderId(i) == header) {
                count++;
            }
        }
        return count;
    }

    default int getHeaderId(int position) {
        return getHeaderType(position);
    }

    default int getHeaderType(int position) {
        return 0;
    }
}
