/*
 * Binds the character create-or-edit screen's layout to typed, non-null view references. inflate
 * loads the layout resource, optionally adds it to a parent, then hands the root to bind. bind
 * looks up each required child id in a fixed order and builds the holder through the private
 * constructor. If any lookup returns null, bind stops at the first missing id and throws a
 * NullPointerException naming that resource, so a returned binding always has every field set. All
 * fields are final and assigned once; getRoot exposes the layout's FrameLayout root.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.common.ui.RotationImageView;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.create.view.VCEditTextContainer;
import com.xx.reader.virtualcharacter.ui.create.view.VCLimitedEditText;
import com.xx.reader.virtualcharacter.ui.items.CreateTagView;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;
import com.xx.reader.virtualcharacter.ui.items.ReferenceOptionContentView;

public final class VcActivityCharacterCreateOrEditBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to FrameLayout; it is private and reached only through
   * getRoot, which keeps the ViewBinding contract's root typed.
   */
  @NonNull
  private final FrameLayout rootFrame;

  /**
   * Like every public view field here, this is set once from a lookup that bind has already
   * checked for null, so callers can use it without null checks.
   */
  @NonNull
  public final TextView avatarDecorTv;

  @NonNull
  public final FrameLayout avatarLayout;

  @NonNull
  public final Barrier barrierReferenceOptionBottom;

  @NonNull
  public final VCLimitedEditText etIdentity;

  @NonNull
  public final VCLimitedEditText etNickname;

  @NonNull
  public final VCLimitedEditText etOtherSetting;

  @NonNull
  public final VCLimitedEditText etPrologue;

  @NonNull
  public final VCLimitedEditText etReferenceCelebrity;

  @NonNull
  public final LoadingForTextView flLoading;

  @NonNull
  public final FrameLayout flNicknameGender;

  @NonNull
  public final FrameLayout flVisible;

  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final VCEditTextContainer identityEtContainer;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RotationImageView ivReferenceImage;

  @NonNull
  public final ImageView ivRefreshReferenceOption;

  @NonNull
  public final RotationImageView ivSetImage;

  @NonNull
  public final TextView ivSetImageDesc;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final LinearLayout llCreateNicknameGender;

  @NonNull
  public final ReferenceOptionContentView llReferenceOptionContainer;

  @NonNull
  public final RelativeLayout llToolbar;

  @NonNull
  public final LottieAnimationView lottieLoadingView;

  @NonNull
  public final VCEditTextContainer otherSettingEtContainer;

  @NonNull
  public final TextView privacyTv;

  @NonNull
  public final VCEditTextContainer prologueEtContainer;

  @NonNull
  public final RadioButton rbFemale;

  @NonNull
  public final RadioButton rbGenderless;

  @NonNull
  public final RadioButton rbMale;

  @NonNull
  public final RadioButton rbPrivate;

  @NonNull
  public final RadioButton rbPublic;

  @NonNull
  public final RadioButton rbPublicNotEditable;

  @NonNull
  public final VCEditTextContainer referenceCelebrityEtContainer;

  @NonNull
  public final RadioGroup rgGender;

  @NonNull
  public final RadioGroup rgVisible;

  @NonNull
  public final RelativeLayout rlEditNicknameGender;

  @NonNull
  public final RelativeLayout rlRootView;

  @NonNull
  public final NestedScrollView scrollviewContent;

  @NonNull
  public final CreateTagView tagContainer;

  /**
   * Typed as plain View, so its lookup in bind accepts whatever view class the layout declares for
   * this id.
   */
  @NonNull
  public final View toolbarLine;

  @NonNull
  public final TextView tvCreateConfirm;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvGenderContent;

  @NonNull
  public final TextView tvIdentity;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvNicknameContent;

  @NonNull
  public final TextView tvOtherSetting;

  @NonNull
  public final TextView tvPrologue;

  @NonNull
  public final TextView tvPublicDesc;

  @NonNull
  public final TextView tvRandomGeneration;

  @NonNull
  public final TextView tvReferenceCelebrity;

  @NonNull
  public final TextView tvReferenceOption;

  @NonNull
  public final TextView tvSymbol;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVisible;

  /**
   * Arguments are positional and many share a type: there are over twenty TextView parameters.
   * Swapping two of them in the call from bind still compiles but silently binds the wrong views.
   * The last four parameters do not follow field declaration order, so match by name rather than
   * by position in the field list.
   */
  private VcActivityCharacterCreateOrEditBinding(@NonNull FrameLayout rootFrame,
      @NonNull Barrier barrierReferenceOptionBottom, @NonNull VCLimitedEditText etIdentity,
      @NonNull VCLimitedEditText etNickname, @NonNull VCLimitedEditText etOtherSetting,
      @NonNull VCLimitedEditText etPrologue, @NonNull VCLimitedEditText etReferenceCelebrity,
      @NonNull LoadingForTextView flLoading, @NonNull FrameLayout flNicknameGender,
      @NonNull FrameLayout flVisible, @NonNull VCEditTextContainer identityEtContainer,
      @NonNull ImageView ivClose, @NonNull RotationImageView ivReferenceImage,
      @NonNull ImageView ivRefreshReferenceOption, @NonNull RotationImageView ivSetImage,
      @NonNull TextView ivSetImageDesc, @NonNull ImageView ivTop,
      @NonNull LinearLayout llCreateNicknameGender,
      @NonNull ReferenceOptionContentView llReferenceOptionContainer,
      @NonNull RelativeLayout llToolbar, @NonNull LottieAnimationView lottieLoadingView,
      @NonNull VCEditTextContainer otherSettingEtContainer,
      @NonNull VCEditTextContainer prologueEtContainer, @NonNull RadioButton rbFemale,
      @NonNull RadioButton rbGenderless, @NonNull RadioButton rbMale,
      @NonNull RadioButton rbPrivate, @NonNull RadioButton rbPublic,
      @NonNull RadioButton rbPublicNotEditable,
      @NonNull VCEditTextContainer referenceCelebrityEtContainer, @NonNull RadioGroup rgGender,
      @NonNull RadioGroup rgVisible, @NonNull RelativeLayout rlEditNicknameGender,
      @NonNull RelativeLayout rlRootView, @NonNull NestedScrollView scrollviewContent,
      @NonNull CreateTagView tagContainer, @NonNull View toolbarLine,
      @NonNull TextView tvCreateConfirm, @NonNull TextView tvGender,
      @NonNull TextView tvGenderContent, @NonNull TextView tvIdentity, @NonNull TextView tvNickname,
      @NonNull TextView tvNicknameContent, @NonNull TextView tvOtherSetting,
      @NonNull TextView tvPrologue, @NonNull TextView tvPublicDesc,
      @NonNull TextView tvRandomGeneration, @NonNull TextView tvReferenceCelebrity,
      @NonNull TextView tvReferenceOption, @NonNull TextView tvSymbol, @NonNull TextView tvTitle,
      @NonNull TextView tvVisible, @NonNull TextView avatarDecorTv,
      @NonNull FrameLayout avatarLayout, @NonNull FrameLayout guideLayout,
      @NonNull TextView privacyTv) {
    // Assignment order has no effect; each parameter maps to the field of the same name.
    this.rootFrame = rootFrame;
    this.avatarDecorTv = avatarDecorTv;
    this.avatarLayout = avatarLayout;
    this.guideLayout = guideLayout;
    this.privacyTv = privacyTv;
    this.barrierReferenceOptionBottom = barrierReferenceOptionBottom;
    this.etIdentity = etIdentity;
    this.etNickname = etNickname;
    this.etOtherSetting = etOtherSetting;
    this.etPrologue = etPrologue;
    this.etReferenceCelebrity = etReferenceCelebrity;
    this.flLoading = flLoading;
    this.flNicknameGender = flNicknameGender;
    this.flVisible = flVisible;
    this.identityEtContainer = identityEtContainer;
    this.ivClose = ivClose;
    this.ivReferenceImage = ivReferenceImage;
    this.ivRefreshReferenceOption = ivRefreshReferenceOption;
    this.ivSetImage = ivSetImage;
    this.ivSetImageDesc = ivSetImageDesc;
    this.ivTop = ivTop;
    this.llCreateNicknameGender = llCreateNicknameGender;
    this.llReferenceOptionContainer = llReferenceOptionContainer;
    this.llToolbar = llToolbar;
    this.lottieLoadingView = lottieLoadingView;
    this.otherSettingEtContainer = otherSettingEtContainer;
    this.prologueEtContainer = prologueEtContainer;
    this.rbFemale = rbFemale;
    this.rbGenderless = rbGenderless;
    this.rbMale = rbMale;
    this.rbPrivate = rbPrivate;
    this.rbPublic = rbPublic;
    this.rbPublicNotEditable = rbPublicNotEditable;
    this.referenceCelebrityEtContainer = referenceCelebrityEtContainer;
    this.rgGender = rgGender;
    this.rgVisible = rgVisible;
    this.rlEditNicknameGender = rlEditNicknameGender;
    this.rlRootView = rlRootView;
    this.scrollviewContent = scrollviewContent;
    this.tagContainer = tagContainer;
    this.toolbarLine = toolbarLine;
    this.tvCreateConfirm = tvCreateConfirm;
    this.tvGender = tvGender;
    this.tvGenderContent = tvGenderContent;
    this.tvIdentity = tvIdentity;
    this.tvNickname = tvNickname;
    this.tvNicknameContent = tvNicknameContent;
    this.tvOtherSetting = tvOtherSetting;
    this.tvPrologue = tvPrologue;
    this.tvPublicDesc = tvPublicDesc;
    this.tvRandomGeneration = tvRandomGeneration;
    this.tvReferenceCelebrity = tvReferenceCelebrity;
    this.tvReferenceOption = tvReferenceOption;
    this.tvSymbol = tvSymbol;
    this.tvTitle = tvTitle;
    this.tvVisible = tvVisible;
  }

  /**
   * Returns the same root that bind received, not a copy or a child, so adding it to a window or
   * parent shows the whole screen.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  /**
   * With a null parent and no attach, LayoutInflater ignores the layout_ attributes on the XML
   * root, so the caller must supply layout params when it adds the view.
   */
  @NonNull
  public static VcActivityCharacterCreateOrEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given it is used only to build the root's layout params; attaching is done
   * here instead of by the inflater.
   */
  @NonNull
  public static VcActivityCharacterCreateOrEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent. bind needs that root, because it casts it to FrameLayout and searches beneath it.
    View root = inflater.inflate(R.layout.vc_activity_character_create_or_edit, parent, false);
    // If attachToParent is true while parent is null, addView throws a NullPointerException before
    // any binding is built.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run only after any attach, so a failure in bind leaves the view already added to the
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the required ids, for example one inflated
   * elsewhere. The root must be a FrameLayout, and that is checked only after every lookup
   * succeeds.
   */
  @NonNull
  public static VcActivityCharacterCreateOrEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labelled block. Control then reaches the code after it
    // with id still holding the identifier that was being looked up, which is why id is reassigned
    // before each lookup.
    missingId: {
      // findViewById searches rootView and all its descendants, and can return rootView itself if
      // its id matches.
      id = R.id.barrier_reference_option_bottom;
      Barrier barrierReferenceOptionBottom = rootView.findViewById(id);
      if (barrierReferenceOptionBottom == null) {
        break missingId;
      }

      id = R.id.et_identity;
      VCLimitedEditText etIdentity = rootView.findViewById(id);
      if (etIdentity == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      VCLimitedEditText etNickname = rootView.findViewById(id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.et_other_setting;
      VCLimitedEditText etOtherSetting = rootView.findViewById(id);
      if (etOtherSetting == null) {
        break missingId;
      }

      id = R.id.et_prologue;
      VCLimitedEditText etPrologue = rootView.findViewById(id);
      if (etPrologue == null) {
        break missingId;
      }

      id = R.id.et_reference_celebrity;
      VCLimitedEditText etReferenceCelebrity = rootView.findViewById(id);
      if (etReferenceCelebrity == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      LoadingForTextView flLoading = rootView.findViewById(id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fl_nickname_gender;
      FrameLayout flNicknameGender = rootView.findViewById(id);
      if (flNicknameGender == null) {
        break missingId;
      }

      id = R.id.fl_visible;
      FrameLayout flVisible = rootView.findViewById(id);
      if (flVisible == null) {
        break missingId;
      }

      id = R.id.identity_et_container;
      VCEditTextContainer identityEtContainer = rootView.findViewById(id);
      if (identityEtContainer == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_reference_image;
      RotationImageView ivReferenceImage = rootView.findViewById(id);
      if (ivReferenceImage == null) {
        break missingId;
      }

      id = R.id.iv_refresh_reference_option;
      ImageView ivRefreshReferenceOption = rootView.findViewById(id);
      if (ivRefreshReferenceOption == null) {
        break missingId;
      }

      id = R.id.iv_set_image;
      RotationImageView ivSetImage = rootView.findViewById(id);
      if (ivSetImage == null) {
        break missingId;
      }

      id = R.id.iv_set_image_desc;
      TextView ivSetImageDesc = rootView.findViewById(id);
      if (ivSetImageDesc == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = rootView.findViewById(id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.ll_create_nickname_gender;
      LinearLayout llCreateNicknameGender = rootView.findViewById(id);
      if (llCreateNicknameGender == null) {
        break missingId;
      }

      id = R.id.ll_reference_option_container;
      // findViewById returns a generic type, so the assignment casts the result. If the view with
      // this id is not a ReferenceOptionContentView, the code throws ClassCastException here
      // rather than taking the missing-id path.
      ReferenceOptionContentView llReferenceOptionContainer = rootView.findViewById(id);
      if (llReferenceOptionContainer == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      RelativeLayout llToolbar = rootView.findViewById(id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.lottie_loading_view;
      LottieAnimationView lottieLoadingView = rootView.findViewById(id);
      if (lottieLoadingView == null) {
        break missingId;
      }

      id = R.id.other_setting_et_container;
      VCEditTextContainer otherSettingEtContainer = rootView.findViewById(id);
      if (otherSettingEtContainer == null) {
        break missingId;
      }

      id = R.id.prologue_et_container;
      VCEditTextContainer prologueEtContainer = rootView.findViewById(id);
      if (prologueEtContainer == null) {
        break missingId;
      }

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

      id = R.id.rb_private;
      RadioButton rbPrivate = rootView.findViewById(id);
      if (rbPrivate == null) {
        break missingId;
      }

      id = R.id.rb_public;
      RadioButton rbPublic = rootView.findViewById(id);
      if (rbPublic == null) {
        break missingId;
      }

      id = R.id.rb_public_not_editable;
      RadioButton rbPublicNotEditable = rootView.findViewById(id);
      if (rbPublicNotEditable == null) {
        break missingId;
      }

      id = R.id.reference_celebrity_et_container;
      VCEditTextContainer referenceCelebrityEtContainer = rootView.findViewById(id);
      if (referenceCelebrityEtContainer == null) {
        break missingId;
      }

      id = R.id.rg_gender;
      RadioGroup rgGender = rootView.findViewById(id);
      if (rgGender == null) {
        break missingId;
      }

      id = R.id.rg_visible;
      RadioGroup rgVisible = rootView.findViewById(id);
      if (rgVisible == null) {
        break missingId;
      }

      id = R.id.rl_edit_nickname_gender;
      RelativeLayout rlEditNicknameGender = rootView.findViewById(id);
      if (rlEditNicknameGender == null) {
        break missingId;
      }

      id = R.id.rl_root_view;
      RelativeLayout rlRootView = rootView.findViewById(id);
      if (rlRootView == null) {
        break missingId;
      }

      id = R.id.scrollview_content;
      NestedScrollView scrollviewContent = rootView.findViewById(id);
      if (scrollviewContent == null) {
        break missingId;
      }

      id = R.id.tag_container;
      CreateTagView tagContainer = rootView.findViewById(id);
      if (tagContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_line;
      // Checks run in a fixed order, so when several ids are absent only the first one reached is
      // reported. For example, if both toolbar_line and privacy_tv are missing, the message names
      // toolbar_line.
      View toolbarLine = rootView.findViewById(id);
      if (toolbarLine == null) {
        break missingId;
      }

      id = R.id.tv_create_confirm;
      TextView tvCreateConfirm = rootView.findViewById(id);
      if (tvCreateConfirm == null) {
        break missingId;
      }

      id = R.id.tv_gender;
      TextView tvGender = rootView.findViewById(id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tv_gender_content;
      TextView tvGenderContent = rootView.findViewById(id);
      if (tvGenderContent == null) {
        break missingId;
      }

      id = R.id.tv_identity;
      TextView tvIdentity = rootView.findViewById(id);
      if (tvIdentity == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = rootView.findViewById(id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_nickname_content;
      TextView tvNicknameContent = rootView.findViewById(id);
      if (tvNicknameContent == null) {
        break missingId;
      }

      id = R.id.tv_other_setting;
      TextView tvOtherSetting = rootView.findViewById(id);
      if (tvOtherSetting == null) {
        break missingId;
      }

      id = R.id.tv_prologue;
      TextView tvPrologue = rootView.findViewById(id);
      if (tvPrologue == null) {
        break missingId;
      }

      id = R.id.tv_public_desc;
      TextView tvPublicDesc = rootView.findViewById(id);
      if (tvPublicDesc == null) {
        break missingId;
      }

      id = R.id.tv_random_generation;
      TextView tvRandomGeneration = rootView.findViewById(id);
      if (tvRandomGeneration == null) {
        break missingId;
      }

      id = R.id.tv_reference_celebrity;
      TextView tvReferenceCelebrity = rootView.findViewById(id);
      if (tvReferenceCelebrity == null) {
        break missingId;
      }

      id = R.id.tv_reference_option;
      TextView tvReferenceOption = rootView.findViewById(id);
      if (tvReferenceOption == null) {
        break missingId;
      }

      id = R.id.tv_symbol;
      TextView tvSymbol = rootView.findViewById(id);
      if (tvSymbol == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_visible;
      TextView tvVisible = rootView.findViewById(id);
      if (tvVisible == null) {
        break missingId;
      }

      // These four views are checked last, after tv_visible, even though their fields are declared
      // near the top. A layout that lacks only avatar_decor_tv passes every earlier check and
      // fails here.
      id = R.id.avatar_decor_tv;
      TextView avatarDecorTv = rootView.findViewById(id);
      if (avatarDecorTv == null) {
        break missingId;
      }

      id = R.id.avatar_layout;
      FrameLayout avatarLayout = rootView.findViewById(id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      FrameLayout guideLayout = rootView.findViewById(id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.privacy_tv;
      TextView privacyTv = rootView.findViewById(id);
      if (privacyTv == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast throws ClassCastException if
      // the root is not a FrameLayout, for example when bind is given a view inflated from another
      // layout.
      return new VcActivityCharacterCreateOrEditBinding((FrameLayout) rootView,
          barrierReferenceOptionBottom, etIdentity, etNickname, etOtherSetting, etPrologue,
          etReferenceCelebrity, flLoading, flNicknameGender, flVisible, identityEtContainer,
          ivClose, ivReferenceImage, ivRefreshReferenceOption, ivSetImage, ivSetImageDesc, ivTop,
          llCreateNicknameGender, llReferenceOptionContainer, llToolbar, lottieLoadingView,
          otherSettingEtContainer, prologueEtContainer, rbFemale, rbGenderless, rbMale, rbPrivate,
          rbPublic, rbPublicNotEditable, referenceCelebrityEtContainer, rgGender, rgVisible,
          rlEditNicknameGender, rlRootView, scrollviewContent, tagContainer, toolbarLine,
          tvCreateConfirm, tvGender, tvGenderContent, tvIdentity, tvNickname, tvNicknameContent,
          tvOtherSetting, tvPrologue, tvPublicDesc, tvRandomGeneration, tvReferenceCelebrity,
          tvReferenceOption, tvSymbol, tvTitle, tvVisible, avatarDecorTv, avatarLayout, guideLayout,
          privacyTv);
    }
    // getResourceName gives the full package:type/entry form, for instance ending in
    // id/et_nickname. It throws Resources.NotFoundException instead if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so that a missing view fails at bind time, not later at first
    // use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
