/*
 * Implements ViewBinding for a layout whose root is a PropBagView; getRoot returns the rootView
 * field typed as that view class.
 */
package com.xx.reader.virtualcharacter.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.ui.prop.view.PropBagView;

public final class VcDreamShopItemBinding implements ViewBinding {

    @NonNull
    private PropBagView rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public PropBagView getRoot() {
        return this.rootView;
    }
}
