/*
 * Exposes a FrameLayout root through getRoot, the one ViewBinding method, returning whatever the
 * private rootView field holds.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcDialogGoodDetailBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
