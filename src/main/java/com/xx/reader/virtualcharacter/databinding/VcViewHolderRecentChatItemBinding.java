/*
 * Implements ViewBinding for a layout with a LinearLayout root; getRoot returns the rootView field
 * typed as LinearLayout.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcViewHolderRecentChatItemBinding implements ViewBinding {

    @NonNull
    private LinearLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
