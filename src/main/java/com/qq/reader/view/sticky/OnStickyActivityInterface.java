package com.qq.reader.view.sticky;

import android.widget.AbsListView;

import org.json.JSONObject;

/** The host of sticky pages: gets their list scroll state and the header data they load. */
public interface OnStickyActivityInterface {
    void onListScrollStateChanged(AbsListView view, int state);

    void onRefreshHeaderSuccess(JSONObject json, boolean loadNextPage);

    void onRefreshHeaderFailed();
}
