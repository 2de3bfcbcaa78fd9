package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;

import com.xx.reader.R;

/**
 * The replies of one book club comment (page NativeServerPageOfReply, "bookclubreply"): the club's
 * reply list, reloaded from its newest floor.
 */
public class NativePageFragmentOfReply extends NativePageFragmentOfClub {

    @Override
    public void onUpdate() {
        // A reload starts again from the newest floor, 20 floors down.
        Bundle bundle = mHoldPage.getArguments();
        bundle.putInt("floor_index", 2147473647);
        bundle.putInt("floor_next", -20);
        super.onUpdate();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.native_fragment_chapter_comment;
    }
}
