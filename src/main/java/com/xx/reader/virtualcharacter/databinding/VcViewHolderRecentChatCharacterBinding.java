/*
 * Implements ViewBinding for a layout whose root is a NestedScrollableHost, with getRoot handing
 * back the rootView field under that type.
 */
package com.xx.reader.virtualcharacter.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.common.ui.widget.NestedScrollableHost;

public final class VcViewHolderRecentChatCharacterBinding implements ViewBinding {

    @NonNull
    private NestedScrollableHost rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public NestedScrollableHost getRoot() {
        return this.rootView;
    }
}
