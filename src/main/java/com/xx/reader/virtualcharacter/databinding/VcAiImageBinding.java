/*
 * Binds a layout holding four AIImageView children to typed fields on a ConstraintLayout root.
 * inflate loads R.layout.vc_ai_image and hands the root to bind. bind looks up the four children
 * in index order and either throws on the first missing one or builds the instance through the
 * private constructor.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.create.view.AIImageView;

public final class VcAiImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AIImageView aiImage0;

  @NonNull
  public final AIImageView aiImage1;

  @NonNull
  public final AIImageView aiImage2;

  @NonNull
  public final AIImageView aiImage3;

  /**
   * Private, so bind is the only way to create an instance. All four image arguments share a type,
   * so their order decides which field gets which view.
   */
  private VcAiImageBinding(@NonNull ConstraintLayout rootLayout, @NonNull AIImageView aiImage0,
      @NonNull AIImageView aiImage1, @NonNull AIImageView aiImage2,
      @NonNull AIImageView aiImage3) {
    this.rootLayout = rootLayout;
    this.aiImage0 = aiImage0;
    this.aiImage1 = aiImage1;
    this.aiImage2 = aiImage2;
    this.aiImage3 = aiImage3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * This is the only inflate overload, so callers must always pass parent and attachToParent.
   * parent is used for layout params, and it must be non-null when attachToParent is true.
   */
  @NonNull
  public static VcAiImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vc_ai_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcAiImageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Each field aiImageN is bound to id fl_N, for example aiImage2 to fl_2. A null lookup breaks
    // out with id still set to that view's id.
    missingId: {
      id = R.id.fl_0;
      AIImageView aiImage0 = rootView.findViewById(id);
      if (aiImage0 == null) {
        break missingId;
      }

      id = R.id.fl_1;
      AIImageView aiImage1 = rootView.findViewById(id);
      if (aiImage1 == null) {
        break missingId;
      }

      id = R.id.fl_2;
      AIImageView aiImage2 = rootView.findViewById(id);
      if (aiImage2 == null) {
        break missingId;
      }

      id = R.id.fl_3;
      AIImageView aiImage3 = rootView.findViewById(id);
      if (aiImage3 == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new VcAiImageBinding((ConstraintLayout) rootView, aiImage0, aiImage1, aiImage2,
          aiImage3);
    }
    // The exception names the first missing id in its resource-name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
