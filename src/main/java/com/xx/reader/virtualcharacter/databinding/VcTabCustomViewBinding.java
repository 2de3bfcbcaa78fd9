/*
 * Implements ViewBinding with a RelativeLayout as root, where getRoot returns the rootView field
 * typed as RelativeLayout.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcTabCustomViewBinding implements ViewBinding {

    @NonNull
    private RelativeLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
