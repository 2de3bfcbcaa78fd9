/*
 * Binds the set character image layout, whose root is a FrameLayout, to typed references. Both
 * inflate overloads inflate R.layout.vc_activity_set_character_image and pass the root to bind.
 * bind performs 28 id lookups in a fixed sequence and stops at the first miss. It then either
 * throws with that view's resource name or passes every found view to the private constructor. The
 * constructor and the public fields all share a single parameter order, which the call at the end
 * of bind must follow.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.create.view.VCEditTextContainer;
import com.xx.reader.virtualcharacter.ui.create.view.VCLimitedEditText;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;

public final class VcActivitySetCharacterImageBinding implements ViewBinding {
  /**
   * The layout's root, exposed through getRoot as a FrameLayout. It is a different object from the
   * rlRootView child found by id.
   */
  @NonNull
  private final FrameLayout rootLayout;

  /**
   * This field is bound to the view with id et_image_desc, not image_desc_et, so its name does not
   * mirror its id the way the other fields do.
   */
  @NonNull
  public final VCLimitedEditText imageDescEt;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final LoadingForTextView flLoading;

  /**
   * This is a separate lookup from imageDescEt, bound to id image_desc_et_container. The two are
   * found independently and are not derived from each other.
   */
  @NonNull
  public final VCEditTextContainer imageDescEtContainer;

  @NonNull
  public final RecyclerView imageStyleRv;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDeleteReferenceImage;

  @NonNull
  public final RoundImageView ivReferenceImage;

  @NonNull
  public final ImageView ivReuploadImage;

  @NonNull
  public final LinearLayout llCommonPic;

  @NonNull
  public final LinearLayout llHdPic;

  @NonNull
  public final LinearLayout llPicSpec;

  @NonNull
  public final LottieAnimationView lottieLoadingView;

  /**
   * The three radio buttons and rgGender are each looked up on their own from the root. bind does
   * not check here whether the buttons sit inside the group.
   */
  @NonNull
  public final RadioButton rbFemale;

  @NonNull
  public final RadioButton rbGenderless;

  @NonNull
  public final RadioButton rbMale;

  @NonNull
  public final RadioGroup rgGender;

  /**
   * rlRootView is a ConstraintLayout found by id inside the tree. The binding's root is
   * rootLayout, not this view.
   */
  @NonNull
  public final ConstraintLayout rlRootView;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvImageDesc;

  @NonNull
  public final TextView tvImageStyle;

  @NonNull
  public final TextView tvPicSpec;

  @NonNull
  public final TextView tvPropHint;

  @NonNull
  public final TextView tvRandomGeneration;

  @NonNull
  public final TextView tvReferenceImage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only place instances are made. There are nine TextView, four
   * ImageView-family, three LinearLayout and three RadioButton parameters. Swapping two arguments
   * of the same type compiles silently, so any new parameter must be added in the same position
   * here, in the field list and in the call in bind.
   */
  private VcActivitySetCharacterImageBinding(@NonNull FrameLayout rootLayout,
      @NonNull VCLimitedEditText imageDescEt, @NonNull FrameLayout flBottom,
      @NonNull LoadingForTextView flLoading, @NonNull VCEditTextContainer imageDescEtContainer,
      @NonNull RecyclerView imageStyleRv, @NonNull ImageView ivClose,
      @NonNull ImageView ivDeleteReferenceImage, @NonNull RoundImageView ivReferenceImage,
      @NonNull ImageView ivReuploadImage, @NonNull LinearLayout llCommonPic,
      @NonNull LinearLayout llHdPic, @NonNull LinearLayout llPicSpec,
      @NonNull LottieAnimationView lottieLoadingView, @NonNull RadioButton rbFemale,
      @NonNull RadioButton rbGenderless, @NonNull RadioButton rbMale, @NonNull RadioGroup rgGender,
      @NonNull ConstraintLayout rlRootView, @NonNull RelativeLayout rlToolbar,
      @NonNull TextView tvConfirm, @NonNull TextView tvGender, @NonNull TextView tvImageDesc,
      @NonNull TextView tvImageStyle, @NonNull TextView tvPicSpec, @NonNull TextView tvPropHint,
      @NonNull TextView tvRandomGeneration, @NonNull TextView tvReferenceImage,
      @NonNull TextView tvTitle) {
    this.rootLayout = rootLayout;
    this.imageDescEt = imageDescEt;
    this.flBottom = flBottom;
    this.flLoading = flLoading;
    this.imageDescEtContainer = imageDescEtContainer;
    this.imageStyleRv = imageStyleRv;
    this.ivClose = ivClose;
    this.ivDeleteReferenceImage = ivDeleteReferenceImage;
    this.ivReferenceImage = ivReferenceImage;
    this.ivReuploadImage = ivReuploadImage;
    this.llCommonPic = llCommonPic;
    this.llHdPic = llHdPic;
    this.llPicSpec = llPicSpec;
    this.lottieLoadingView = lottieLoadingView;
    this.rbFemale = rbFemale;
    this.rbGenderless = rbGenderless;
    this.rbMale = rbMale;
    this.rgGender = rgGender;
    this.rlRootView = rlRootView;
    this.rlToolbar = rlToolbar;
    this.tvConfirm = tvConfirm;
    this.tvGender = tvGender;
    this.tvImageDesc = tvImageDesc;
    this.tvImageStyle = tvImageStyle;
    this.tvPicSpec = tvPicSpec;
    this.tvPropHint = tvPropHint;
    this.tvRandomGeneration = tvRandomGeneration;
    this.tvReferenceImage = tvReferenceImage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * This overload gives the inflater no parent, so no parent-based layout params are applied and
   * the root stays detached.
   */
  @NonNull
  public static VcActivitySetCharacterImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcActivitySetCharacterImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater read layout params without adding
    // the view. The manual addView below handles attachment, and the view bind receives is always
    // the inflated root.
    View root = inflater.inflate(R.layout.vc_activity_set_character_image, parent, false);
    // If attachToParent is true, parent must not be null, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind can also be used on a view inflated elsewhere, as long as that view contains every id
   * below and its root is a FrameLayout.
   */
  @NonNull
  public static VcActivitySetCharacterImageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Each lookup assigns id before calling findViewById. A null result breaks out of this labeled
    // block, so id identifies exactly which view was missing. Because the order is fixed, a layout
    // missing several views reports only the earliest one in this sequence, for example fl_bottom
    // before iv_close.
    missingId: {
      id = R.id.et_image_desc;
      VCLimitedEditText imageDescEt = rootView.findViewById(id);
      if (imageDescEt == null) {
        break missingId;
      }

      id = R.id.fl_bottom;
      FrameLayout flBottom = rootView.findViewById(id);
      if (flBottom == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      LoadingForTextView flLoading = rootView.findViewById(id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.image_desc_et_container;
      VCEditTextContainer imageDescEtContainer = rootView.findViewById(id);
      if (imageDescEtContainer == null) {
        break missingId;
      }

      id = R.id.image_style_rv;
      RecyclerView imageStyleRv = rootView.findViewById(id);
      if (imageStyleRv == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_delete_reference_image;
      ImageView ivDeleteReferenceImage = rootView.findViewById(id);
      if (ivDeleteReferenceImage == null) {
        break missingId;
      }

      id = R.id.iv_reference_image;
      RoundImageView ivReferenceImage = rootView.findViewById(id);
      if (ivReferenceImage == null) {
        break missingId;
      }

      id = R.id.iv_reupload_image;
      ImageView ivReuploadImage = rootView.findViewById(id);
      if (ivReuploadImage == null) {
        break missingId;
      }

      id = R.id.ll_common_pic;
      LinearLayout llCommonPic = rootView.findViewById(id);
      if (llCommonPic == null) {
        break missingId;
      }

      id = R.id.ll_hd_pic;
      LinearLayout llHdPic = rootView.findViewById(id);
      if (llHdPic == null) {
        break missingId;
      }

      id = R.id.ll_pic_spec;
      LinearLayout llPicSpec = rootView.findViewById(id);
      if (llPicSpec == null) {
        break missingId;
      }

      id = R.id.lottie_loading_view;
      LottieAnimationView lottieLoadingView = rootView.findViewById(id);
      if (lottieLoadingView == null) {
        break missingId;
      }

      // rb_female, rb_genderless and rb_male are separate required lookups. Removing any one of
      // them from the layout makes bind throw, even if the group itself is still present.
      id = R.id.rb_female;
      RadioButton rbFemale = rootView.findViewById(id);
      if (rbFemale == null) {
        break missingId;
      }

      id = R.id.rb_genderless;
      RadioButton rbGenderless = rootView.findViewById(id);
      if (rbGenderless == null) {
        break missingId;
      }

      id = R.id.rb_male;
      RadioButton rbMale = rootView.findViewById(id);
      if (rbMale == null) {
        break missingId;
      }

      id = R.id.rg_gender;
      RadioGroup rgGender = rootView.findViewById(id);
      if (rgGender == null) {
        break missingId;
      }

      // The lookup uses the rl_root_view id and expects a ConstraintLayout. If the layout declares
      // a different view class there, the assignment fails with ClassCastException.
      id = R.id.rl_root_view;
      ConstraintLayout rlRootView = rootView.findViewById(id);
      if (rlRootView == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = rootView.findViewById(id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_gender;
      TextView tvGender = rootView.findViewById(id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tv_image_desc;
      TextView tvImageDesc = rootView.findViewById(id);
      if (tvImageDesc == null) {
        break missingId;
      }

      id = R.id.tv_image_style;
      TextView tvImageStyle = rootView.findViewById(id);
      if (tvImageStyle == null) {
        break missingId;
      }

      id = R.id.tv_pic_spec;
      TextView tvPicSpec = rootView.findViewById(id);
      if (tvPicSpec == null) {
        break missingId;
      }

      id = R.id.tv_prop_hint;
      TextView tvPropHint = rootView.findViewById(id);
      if (tvPropHint == null) {
        break missingId;
      }

      id = R.id.tv_random_generation;
      TextView tvRandomGeneration = rootView.findViewById(id);
      if (tvRandomGeneration == null) {
        break missingId;
      }

      id = R.id.tv_reference_image;
      TextView tvReferenceImage = rootView.findViewById(id);
      if (tvReferenceImage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all 28 lookups succeed. The cast requires the layout's root element to
      // be a FrameLayout. The arguments must follow the constructor's parameter order exactly,
      // since same-typed views are interchangeable to the compiler.
      return new VcActivitySetCharacterImageBinding((FrameLayout) rootView, imageDescEt, flBottom,
          flLoading, imageDescEtContainer, imageStyleRv, ivClose, ivDeleteReferenceImage,
          ivReferenceImage, ivReuploadImage, llCommonPic, llHdPic, llPicSpec, lottieLoadingView,
          rbFemale, rbGenderless, rbMale, rgGender, rlRootView, rlToolbar, tvConfirm, tvGender,
          tvImageDesc, tvImageStyle, tvPicSpec, tvPropHint, tvRandomGeneration, tvReferenceImage,
          tvTitle);
    }
    // Only reached by breaking out of the block. getResourceName expands the int id into its
    // package:type/entry form, so the exception message names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
