package com.qq.reader.view.sticky;

/** A page (fragment) under a sticky header: it scrolls on once the header is gone. */
public interface OnStickyFragmentInterface extends CanScrollVerticallyDelegate, OnFlingOverListener {
    void onFragmentSelected();

    void onFragmentUpdate();
}
