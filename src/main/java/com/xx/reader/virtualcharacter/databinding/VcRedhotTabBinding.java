/*
 * Implements ViewBinding for a RelativeLayout-rooted layout; getRoot gives back the rootView field
 * with that static type.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcRedhotTabBinding implements ViewBinding {

    @NonNull
    private RelativeLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
