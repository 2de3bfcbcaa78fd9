/*
 * Exposes a ConstraintLayout through the ViewBinding getRoot contract; no child views are looked
 * up or held.
 */
package com.xx.reader.virtualcharacter.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VcActivityDreamDetailBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
