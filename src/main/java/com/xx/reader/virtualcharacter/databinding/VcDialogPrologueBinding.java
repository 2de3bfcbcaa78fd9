/*
 * Binds the vc_dialog_prologue layout to typed fields. Its FrameLayout root holds an editable text
 * field, a loading view, avatar, close and refresh images, layout containers and three text views.
 * inflate creates the tree, and bind resolves eleven child ids in a fixed order, throwing
 * NullPointerException with the name of the first missing id. One field, contentFrame, is the root
 * itself rather than a child found by lookup.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.qq.reader.view.RoundImageView;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.create.view.VCLimitedEditText;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;

public final class VcDialogPrologueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VCLimitedEditText etContext;

  @NonNull
  public final LoadingForTextView flLoading;

  /**
   * Holds the same object as rootView, so contentFrame and getRoot() return the same view.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RoundImageView ivAvatar;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final AppCompatImageView ivRefreshContent;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llDialogContent;

  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTitle;

  private VcDialogPrologueBinding(@NonNull FrameLayout rootView,
      @NonNull VCLimitedEditText etContext, @NonNull LoadingForTextView flLoading,
      @NonNull FrameLayout contentFrame, @NonNull RoundImageView ivAvatar,
      @NonNull ImageView ivClose, @NonNull AppCompatImageView ivRefreshContent,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llDialogContent,
      @NonNull RelativeLayout rlContent, @NonNull TextView tvConfirm, @NonNull TextView tvName,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etContext = etContext;
    this.flLoading = flLoading;
    this.contentFrame = contentFrame;
    this.ivAvatar = ivAvatar;
    this.ivClose = ivClose;
    this.ivRefreshContent = ivRefreshContent;
    this.llBottom = llBottom;
    this.llDialogContent = llDialogContent;
    this.rlContent = rlContent;
    this.tvConfirm = tvConfirm;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogPrologueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; not attaching makes inflate return the FrameLayout
    // root that bind casts.
    View root = inflater.inflate(R.layout.vc_dialog_prologue, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogPrologueBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // For instance, if et_context and fl_loading resolve but iv_avatar does not, the exception
      // names iv_avatar and the later ids are never checked.
      id = R.id.et_context;
      VCLimitedEditText etContext = rootView.findViewById(id);
      if (etContext == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      LoadingForTextView flLoading = rootView.findViewById(id);
      if (flLoading == null) {
        break missingId;
      }

      // The root is taken as the content frame directly, with no id lookup and no null check, so
      // this step never breaks out. A root that is not a FrameLayout throws ClassCastException
      // here, before any later view is looked up.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.iv_avatar;
      RoundImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_refresh_content;
      AppCompatImageView ivRefreshContent = rootView.findViewById(id);
      if (ivRefreshContent == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = rootView.findViewById(id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_dialog_content;
      LinearLayout llDialogContent = rootView.findViewById(id);
      if (llDialogContent == null) {
        break missingId;
      }

      id = R.id.rl_content;
      RelativeLayout rlContent = rootView.findViewById(id);
      if (rlContent == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // This cast repeats the one made for contentFrame, so two constructor arguments receive the
      // same FrameLayout.
      return new VcDialogPrologueBinding((FrameLayout) rootView, etContext, flLoading, contentFrame,
          ivAvatar, ivClose, ivRefreshContent, llBottom, llDialogContent, rlContent, tvConfirm,
          tvName, tvTitle);
    }
    // id still holds the failed lookup's id, and getResourceName gives its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
