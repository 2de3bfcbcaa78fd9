/*
 * Binds the vc_change_word_reply_layout layout, whose root is a LinearLayout, to typed fields for
 * its seven child views. inflate builds the view tree and passes the root to bind, which looks up
 * each child by ID in a fixed order. If every child is found, bind constructs the binding;
 * otherwise it throws. All fields are final and set once by the private constructor, so instances
 * come only from inflate or bind, and callers read views straight from the public fields.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcChangeWordReplyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View changeWordReplyDivider;

  @NonNull
  public final ImageView ivDown;

  @NonNull
  public final EditText replyEditText;

  @NonNull
  public final TextView tvChangeWordReplyAnswer;

  @NonNull
  public final TextView tvChangeWordReplyTitle;

  @NonNull
  public final TextView tvPublish;

  @NonNull
  public final TextView tvTextSize;

  /**
   * Private so every instance comes through bind, which has already checked each argument for
   * null.
   */
  private VcChangeWordReplyLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View changeWordReplyDivider, @NonNull ImageView ivDown,
      @NonNull EditText replyEditText, @NonNull TextView tvChangeWordReplyAnswer,
      @NonNull TextView tvChangeWordReplyTitle, @NonNull TextView tvPublish,
      @NonNull TextView tvTextSize) {
    this.rootView = rootView;
    this.changeWordReplyDivider = changeWordReplyDivider;
    this.ivDown = ivDown;
    this.replyEditText = replyEditText;
    this.tvChangeWordReplyAnswer = tvChangeWordReplyAnswer;
    this.tvChangeWordReplyTitle = tvChangeWordReplyTitle;
    this.tvPublish = tvPublish;
    this.tvTextSize = tvTextSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcChangeWordReplyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params, and keeps the
    // returned view as the layout root rather than the parent, which bind needs in order to search
    // from the right view.
    View root = inflater.inflate(R.layout.vc_change_word_reply_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcChangeWordReplyLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup stores its ID and breaks out of this labeled block straight to the throw
    // below, skipping the remaining lookups. Reaching the return inside the block means every view
    // was found.
    missingId: {
      View changeWordReplyDivider = rootView.findViewById(R.id.change_word_reply_divider);
      if (changeWordReplyDivider == null) {
        id = R.id.change_word_reply_divider;
        break missingId;
      }

      ImageView ivDown = rootView.findViewById(R.id.iv_down);
      if (ivDown == null) {
        id = R.id.iv_down;
        break missingId;
      }

      EditText replyEditText = rootView.findViewById(R.id.reply_edit_text);
      if (replyEditText == null) {
        id = R.id.reply_edit_text;
        break missingId;
      }

      TextView tvChangeWordReplyAnswer = rootView.findViewById(R.id.tv_change_word_reply_answer);
      if (tvChangeWordReplyAnswer == null) {
        id = R.id.tv_change_word_reply_answer;
        break missingId;
      }

      TextView tvChangeWordReplyTitle = rootView.findViewById(R.id.tv_change_word_reply_title);
      if (tvChangeWordReplyTitle == null) {
        id = R.id.tv_change_word_reply_title;
        break missingId;
      }

      TextView tvPublish = rootView.findViewById(R.id.tv_publish);
      if (tvPublish == null) {
        id = R.id.tv_publish;
        break missingId;
      }

      TextView tvTextSize = rootView.findViewById(R.id.tv_text_size);
      if (tvTextSize == null) {
        id = R.id.tv_text_size;
        break missingId;
      }

      // The cast assumes the bound view is the layout's LinearLayout root; any other view type
      // raises ClassCastException.
      return new VcChangeWordReplyLayoutBinding((LinearLayout) rootView, changeWordReplyDivider,
          ivDown, replyEditText, tvChangeWordReplyAnswer, tvChangeWordReplyTitle, tvPublish,
          tvTextSize);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message names
    // the missing view; only the first missing ID in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
