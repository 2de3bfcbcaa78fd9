/*
 * Implements ViewBinding with a LinearLayout root; getRoot hands back the rootView field typed as
 * LinearLayout, nothing more.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcFragmentStoryCommentsBinding implements ViewBinding {

    @NonNull
    private LinearLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
