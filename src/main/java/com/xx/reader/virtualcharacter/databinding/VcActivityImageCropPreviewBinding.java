/*
 * Binds the image crop preview layout to typed references. Both inflate overloads load
 * R.layout.vc_activity_image_crop_preview and delegate to bind. bind looks up the eleven required
 * children by id, throws on the first one it cannot find, and otherwise builds the instance
 * through the private constructor. Callers then use the public fields, and getRoot returns the
 * RelativeLayout root.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.qq.reader.view.RoundImageView;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;

public final class VcActivityImageCropPreviewBinding implements ViewBinding {
  /**
   * This holds the same view that bind received, cast to RelativeLayout, and getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RoundImageView avatarIv;

  @NonNull
  public final TextView avatarTitleTv;

  @NonNull
  public final AppCompatImageView closeIv;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final LoadingForTextView flLoading;

  @NonNull
  public final ConstraintLayout hdAvatarContainer;

  @NonNull
  public final RoundImageView hdAvatarIv;

  @NonNull
  public final TextView hdTitleTv;

  @NonNull
  public final TextView imageCropTv;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so instances only come from bind. Several parameters share a type (two
   * RoundImageViews, five TextViews), so reordering the arguments would still compile but would
   * bind the wrong views.
   */
  private VcActivityImageCropPreviewBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RoundImageView avatarIv, @NonNull TextView avatarTitleTv,
      @NonNull AppCompatImageView closeIv, @NonNull TextView confirmTv,
      @NonNull LoadingForTextView flLoading, @NonNull ConstraintLayout hdAvatarContainer,
      @NonNull RoundImageView hdAvatarIv, @NonNull TextView hdTitleTv,
      @NonNull TextView imageCropTv, @NonNull RelativeLayout rlToolbar,
      @NonNull TextView titleTv) {
    this.rootLayout = rootLayout;
    this.avatarIv = avatarIv;
    this.avatarTitleTv = avatarTitleTv;
    this.closeIv = closeIv;
    this.confirmTv = confirmTv;
    this.flLoading = flLoading;
    this.hdAvatarContainer = hdAvatarContainer;
    this.hdAvatarIv = hdAvatarIv;
    this.hdTitleTv = hdTitleTv;
    this.imageCropTv = imageCropTv;
    this.rlToolbar = rlToolbar;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Equivalent to calling the three-argument overload with a null parent and no attachment.
   */
  @NonNull
  public static VcActivityImageCropPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcActivityImageCropPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. Attaching is
    // handled by the check below.
    View root = inflater.inflate(R.layout.vc_activity_image_crop_preview, parent, false);
    // A true flag with a null parent fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcActivityImageCropPreviewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The first null lookup exits the block with id still holding the failed id. Code inside the
    // block only runs past each check when the view exists.
    missingId: {
      id = R.id.avatar_iv;
      RoundImageView avatarIv = rootView.findViewById(id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.avatar_title_tv;
      TextView avatarTitleTv = rootView.findViewById(id);
      if (avatarTitleTv == null) {
        break missingId;
      }

      id = R.id.close_iv;
      AppCompatImageView closeIv = rootView.findViewById(id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.confirm_tv;
      TextView confirmTv = rootView.findViewById(id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      LoadingForTextView flLoading = rootView.findViewById(id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.hd_avatar_container;
      ConstraintLayout hdAvatarContainer = rootView.findViewById(id);
      if (hdAvatarContainer == null) {
        break missingId;
      }

      id = R.id.hd_avatar_iv;
      RoundImageView hdAvatarIv = rootView.findViewById(id);
      if (hdAvatarIv == null) {
        break missingId;
      }

      id = R.id.hd_title_tv;
      TextView hdTitleTv = rootView.findViewById(id);
      if (hdTitleTv == null) {
        break missingId;
      }

      id = R.id.image_crop_tv;
      TextView imageCropTv = rootView.findViewById(id);
      if (imageCropTv == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = rootView.findViewById(id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views. The cast assumes the
      // layout's root element is a RelativeLayout.
      return new VcActivityImageCropPreviewBinding((RelativeLayout) rootView, avatarIv,
          avatarTitleTv, closeIv, confirmTv, flLoading, hdAvatarContainer, hdAvatarIv, hdTitleTv,
          imageCropTv, rlToolbar, titleTv);
    }
    // This is reached only through a break, so id is the first id whose lookup failed. The
    // resource name makes the NullPointerException message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
