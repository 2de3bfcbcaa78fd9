/*
 * Binds the chat-transfer screen layout, whose root is a RelativeLayout, to typed references for
 * its nine child views. inflate loads the layout, optionally adds it to a parent, and calls bind.
 * bind looks each id up in a fixed order and throws a NullPointerException naming the first one
 * that is absent, so a returned binding never holds null fields.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcActivityChatTransferBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final ImageView qrCodeIv;

  @NonNull
  public final LinearLayout qrCodeLl;

  @NonNull
  public final TextView qrDescTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ProgressBar transferProgress;

  /**
   * Arguments are positional, and six of them are TextView or ImageView. A swapped pair in the
   * call from bind still compiles but binds the wrong views.
   */
  private VcActivityChatTransferBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView backIv, @NonNull TextView confirmTv, @NonNull TextView contentTv,
      @NonNull TextView descTv, @NonNull ImageView qrCodeIv, @NonNull LinearLayout qrCodeLl,
      @NonNull TextView qrDescTv, @NonNull TextView titleTv,
      @NonNull ProgressBar transferProgress) {
    this.rootLayout = rootLayout;
    this.backIv = backIv;
    this.confirmTv = confirmTv;
    this.contentTv = contentTv;
    this.descTv = descTv;
    this.qrCodeIv = qrCodeIv;
    this.qrCodeLl = qrCodeLl;
    this.qrDescTv = qrDescTv;
    this.titleTv = titleTv;
    this.transferProgress = transferProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static VcActivityChatTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcActivityChatTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own root, which bind casts. A
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.vc_activity_chat_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcActivityChatTransferBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this block leaves id on the lookup that failed. If several ids are absent,
    // back_iv is reported before any of those that follow it.
    missingId: {
      id = R.id.back_iv;
      ImageView backIv = rootView.findViewById(id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.confirm_tv;
      TextView confirmTv = rootView.findViewById(id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = rootView.findViewById(id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.desc_tv;
      TextView descTv = rootView.findViewById(id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.qr_code_iv;
      ImageView qrCodeIv = rootView.findViewById(id);
      if (qrCodeIv == null) {
        break missingId;
      }

      id = R.id.qr_code_ll;
      LinearLayout qrCodeLl = rootView.findViewById(id);
      if (qrCodeLl == null) {
        break missingId;
      }

      id = R.id.qr_desc_tv;
      TextView qrDescTv = rootView.findViewById(id);
      if (qrDescTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.transfer_progress;
      ProgressBar transferProgress = rootView.findViewById(id);
      if (transferProgress == null) {
        break missingId;
      }

      // Cast succeeds only if the root is a RelativeLayout; otherwise it throws ClassCastException
      // after all lookups pass.
      return new VcActivityChatTransferBinding((RelativeLayout) rootView, backIv, confirmTv,
          contentTv, descTv, qrCodeIv, qrCodeLl, qrDescTv, titleTv, transferProgress);
    }
    // getResourceName throws Resources.NotFoundException if id is unknown; otherwise the full
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
