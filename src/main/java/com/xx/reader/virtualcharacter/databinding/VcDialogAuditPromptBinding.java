/*
 * Binds the vc_dialog_audit_prompt layout, whose root is a FrameLayout, to two TextView fields.
 * inflate creates the tree and passes the root to bind, which looks up both views by ID and throws
 * a NullPointerException naming the first one it cannot find.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcDialogAuditPromptBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView titleText;

  /**
   * Both TextViews share a type, so the argument order from bind decides which field gets which
   * view.
   */
  private VcDialogAuditPromptBinding(@NonNull FrameLayout rootView, @NonNull TextView confirmText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.confirmText = confirmText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogAuditPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, which is what bind must
    // search from.
    View root = inflater.inflate(R.layout.vc_dialog_audit_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * confirm_text is checked before title_text, so if both are absent the message names
   * confirm_text.
   */
  @NonNull
  public static VcDialogAuditPromptBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView confirmText = rootView.findViewById(R.id.confirm_text);
      if (confirmText == null) {
        id = R.id.confirm_text;
        break missingId;
      }

      TextView titleText = rootView.findViewById(R.id.title_text);
      if (titleText == null) {
        id = R.id.title_text;
        break missingId;
      }

      return new VcDialogAuditPromptBinding((FrameLayout) rootView, confirmText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
