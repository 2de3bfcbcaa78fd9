/*
 * Implements ViewBinding for a layout with a LinearLayout root; getRoot returns the rootView field
 * with that static type.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcDreamBinding implements ViewBinding {

    @NonNull
    private LinearLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
