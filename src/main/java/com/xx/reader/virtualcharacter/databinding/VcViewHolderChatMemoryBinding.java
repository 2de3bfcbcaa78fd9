/*
 * Implements ViewBinding for a FrameLayout-rooted layout, with getRoot returning the rootView
 * field typed as FrameLayout.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcViewHolderChatMemoryBinding implements ViewBinding {

    @NonNull
    private FrameLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
