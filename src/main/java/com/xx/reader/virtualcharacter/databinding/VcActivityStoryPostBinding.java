/*
 * Implements ViewBinding over a FrameLayout root, which getRoot returns from the rootView field.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VcActivityStoryPostBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
