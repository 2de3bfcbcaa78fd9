/*
 * Exposes a ConstraintLayout as this ViewBinding's root, and getRoot simply returns the stored
 * rootView field without looking up any child views.
 */
package com.xx.reader.virtualcharacter.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VcDeleteStoryDialogBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
