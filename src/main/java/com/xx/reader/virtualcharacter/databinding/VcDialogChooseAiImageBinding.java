/*
 * Binds the vc_dialog_choose_ai_image layout, whose root is a LinearLayout, to typed fields for a
 * LoadingForTextView, an indicator LinearLayout, two TextViews and a ViewPager2, plus llRoot,
 * which is the root itself. inflate creates the tree and passes it to bind. bind resolves the
 * children by ID in a fixed order and throws a NullPointerException naming the first one missing.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;

public final class VcDialogChooseAiImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingForTextView flLoading;

  @NonNull
  public final LinearLayout llIndicator;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final ViewPager2 vpImage;

  /**
   * llRoot and rootView receive the same object from bind, so both fields refer to one view.
   */
  private VcDialogChooseAiImageBinding(@NonNull LinearLayout rootView,
      @NonNull LoadingForTextView flLoading, @NonNull LinearLayout llIndicator,
      @NonNull LinearLayout llRoot, @NonNull TextView tvChange, @NonNull TextView tvConfirm,
      @NonNull ViewPager2 vpImage) {
    this.rootView = rootView;
    this.flLoading = flLoading;
    this.llIndicator = llIndicator;
    this.llRoot = llRoot;
    this.tvChange = tvChange;
    this.tvConfirm = tvConfirm;
    this.vpImage = vpImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogChooseAiImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcDialogChooseAiImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root rather than the parent; attaching is
    // a separate step.
    View root = inflater.inflate(R.layout.vc_dialog_choose_ai_image, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogChooseAiImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The generic findViewById casts to the custom LoadingForTextView on assignment, so a view
      // of another class under this ID fails with ClassCastException, not the missing-ID message.
      LoadingForTextView flLoading = rootView.findViewById(R.id.fl_loading);
      if (flLoading == null) {
        id = R.id.fl_loading;
        break missingId;
      }

      LinearLayout llIndicator = rootView.findViewById(R.id.ll_indicator);
      if (llIndicator == null) {
        id = R.id.ll_indicator;
        break missingId;
      }

      // llRoot is the root cast directly, not a looked-up child, so it has no null check and
      // always equals the view getRoot returns; a root that is not a LinearLayout fails here
      // before the remaining lookups.
      LinearLayout llRoot = (LinearLayout) rootView;

      TextView tvChange = rootView.findViewById(R.id.tv_change);
      if (tvChange == null) {
        id = R.id.tv_change;
        break missingId;
      }

      TextView tvConfirm = rootView.findViewById(R.id.tv_confirm);
      if (tvConfirm == null) {
        id = R.id.tv_confirm;
        break missingId;
      }

      ViewPager2 vpImage = rootView.findViewById(R.id.vp_image);
      if (vpImage == null) {
        id = R.id.vp_image;
        break missingId;
      }

      // Only reached when all four ID lookups succeed.
      return new VcDialogChooseAiImageBinding((LinearLayout) rootView, flLoading, llIndicator,
          llRoot, tvChange, tvConfirm, vpImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
