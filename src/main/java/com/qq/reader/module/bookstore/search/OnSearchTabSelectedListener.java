/*
 * Callback for receiving a tab's selected tags with an info type, and item clicks with their
 * position.
 */
package com.qq.reader.module.bookstore.search;

import android.view.View;

import java.util.List;

public interface OnSearchTabSelectedListener {
    void onSearchTabSelected(List<SearchTabInfo.SearchActionTagLv3> selectedTags,int type);
    void onSearchTabItemClick(View view, int tabIndex, int infoType, String desc, int position);
}
