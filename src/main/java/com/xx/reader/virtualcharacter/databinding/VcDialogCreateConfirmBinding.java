/*
 * Binds the views of the vc_dialog_create_confirm layout to typed fields, so callers reach them
 * without doing their own lookups. inflate builds the layout and hands its root to bind. bind
 * looks up each of the eleven child ids in turn and builds the binding only once all of them are
 * found. The root must be a ConstraintLayout, and the binding keeps plain references to the views,
 * so it stays usable for as long as that view tree is.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcDialogCreateConfirmBinding implements ViewBinding {
  /**
   * Private and read through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView changeTv;

  @NonNull
  public final LinearLayout confirmLl;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final LinearLayout identityLl;

  @NonNull
  public final TextView identityTv;

  @NonNull
  public final LinearLayout otherSettingLl;

  @NonNull
  public final TextView otherSettingTv;

  @NonNull
  public final TextView promptTv;

  @NonNull
  public final LinearLayout referCelebrityLl;

  @NonNull
  public final TextView referCelebrityTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Only bind calls this constructor, after every view has been found, so no field of a built
   * binding is null.
   */
  private VcDialogCreateConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView changeTv, @NonNull LinearLayout confirmLl, @NonNull TextView confirmTv,
      @NonNull LinearLayout identityLl, @NonNull TextView identityTv,
      @NonNull LinearLayout otherSettingLl, @NonNull TextView otherSettingTv,
      @NonNull TextView promptTv, @NonNull LinearLayout referCelebrityLl,
      @NonNull TextView referCelebrityTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.changeTv = changeTv;
    this.confirmLl = confirmLl;
    this.confirmTv = confirmTv;
    this.identityLl = identityLl;
    this.identityTv = identityTv;
    this.otherSettingLl = otherSettingLl;
    this.otherSettingTv = otherSettingTv;
    this.promptTv = promptTv;
    this.referCelebrityLl = referCelebrityLl;
    this.referCelebrityTv = referCelebrityTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogCreateConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from parent while still returning the layout's own root. With true it would return parent
    // instead, and bind would then search and cast the wrong object.
    View root = inflater.inflate(R.layout.vc_dialog_create_confirm, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogCreateConfirmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are absent the exception names the
      // first one checked. For example, with change_tv present but confirm_ll gone, id holds
      // R.id.confirm_ll when the block is left.
      id = R.id.change_tv;
      TextView changeTv = rootView.findViewById(id);
      if (changeTv == null) {
        break missingId;
      }

      id = R.id.confirm_ll;
      LinearLayout confirmLl = rootView.findViewById(id);
      if (confirmLl == null) {
        break missingId;
      }

      id = R.id.confirm_tv;
      TextView confirmTv = rootView.findViewById(id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.identity_ll;
      LinearLayout identityLl = rootView.findViewById(id);
      if (identityLl == null) {
        break missingId;
      }

      id = R.id.identity_tv;
      TextView identityTv = rootView.findViewById(id);
      if (identityTv == null) {
        break missingId;
      }

      id = R.id.other_setting_ll;
      LinearLayout otherSettingLl = rootView.findViewById(id);
      if (otherSettingLl == null) {
        break missingId;
      }

      id = R.id.other_setting_tv;
      TextView otherSettingTv = rootView.findViewById(id);
      if (otherSettingTv == null) {
        break missingId;
      }

      id = R.id.prompt_tv;
      TextView promptTv = rootView.findViewById(id);
      if (promptTv == null) {
        break missingId;
      }

      id = R.id.refer_celebrity_ll;
      LinearLayout referCelebrityLl = rootView.findViewById(id);
      if (referCelebrityLl == null) {
        break missingId;
      }

      id = R.id.refer_celebrity_tv;
      TextView referCelebrityTv = rootView.findViewById(id);
      if (referCelebrityTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout, even when
      // every child was found.
      return new VcDialogCreateConfirmBinding((ConstraintLayout) rootView, changeTv, confirmLl,
          confirmTv, identityLl, identityTv, otherSettingLl, otherSettingTv, promptTv,
          referCelebrityLl, referCelebrityTv, titleTv);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which layout id was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
