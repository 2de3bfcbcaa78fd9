package com.qq.reader.statistics;

import android.view.View;

/** Receives a copy of the click event reported for a view. */
public interface OnClickEventListener {
    void onClickEvent(View view, Event event);
}
