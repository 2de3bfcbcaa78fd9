/*
 * Binds the vc_dialog_image_prop_consume layout to typed fields: a LinearLayout root whose tree
 * contains four text views and one image view. Both inflate overloads end in bind. bind finds each
 * child by id in a fixed order and throws NullPointerException naming the first missing one, so a
 * returned binding always has every field set.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcDialogImagePropConsumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final ImageView logoIv;

  @NonNull
  public final TextView titleTv;

  private VcDialogImagePropConsumeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelTv, @NonNull TextView confirmTv, @NonNull TextView descTv,
      @NonNull ImageView logoIv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelTv = cancelTv;
    this.confirmTv = confirmTv;
    this.descTv = descTv;
    this.logoIv = logoIv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogImagePropConsumeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root is built without layout params from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcDialogImagePropConsumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vc_dialog_image_prop_consume, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogImagePropConsumeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // If, say, cancel_tv and confirm_tv exist but desc_tv does not, the block is left with id
      // set to R.id.desc_tv, and the views after it are never looked up.
      id = R.id.cancel_tv;
      TextView cancelTv = rootView.findViewById(id);
      if (cancelTv == null) {
        break missingId;
      }

      id = R.id.confirm_tv;
      TextView confirmTv = rootView.findViewById(id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.desc_tv;
      TextView descTv = rootView.findViewById(id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.logo_iv;
      ImageView logoIv = rootView.findViewById(id);
      if (logoIv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when bind is handed a root that is not a
      // LinearLayout.
      return new VcDialogImagePropConsumeBinding((LinearLayout) rootView, cancelTv, confirmTv,
          descTv, logoIv, titleTv);
    }
    // Reached only through a break, so id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
