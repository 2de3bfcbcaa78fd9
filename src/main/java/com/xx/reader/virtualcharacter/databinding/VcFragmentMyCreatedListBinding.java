/*
 * Implements ViewBinding for a layout whose root is the SwipeRefreshLayout widget imported here;
 * getRoot returns the rootView field with that type.
 */
package com.xx.reader.virtualcharacter.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.qq.reader.common.widget.SwipeRefreshLayout;

public final class VcFragmentMyCreatedListBinding implements ViewBinding {

    @NonNull
    private SwipeRefreshLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return this.rootView;
    }
}
