/*
 * Binds the vc_dialog_load_group_memory layout to typed fields: header views named
 * common_sheet_head_*, a description text and a RecyclerView, all under a LinearLayout root.
 * inflate produces the view tree and passes its root to bind. bind resolves the six ids one at a
 * time. It either returns a binding holding all of them or throws NullPointerException naming the
 * first id it could not find.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcDialogLoadGroupMemoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts whatever widget carries common_sheet_head_divider,
   * and callers get only View methods on it.
   */
  @NonNull
  public final View commonSheetHeadDivider;

  @NonNull
  public final RelativeLayout commonSheetHeadGroup;

  @NonNull
  public final ImageView commonSheetHeadIcon;

  @NonNull
  public final TextView commonSheetHeadTitle;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final RecyclerView roomRv;

  private VcDialogLoadGroupMemoryBinding(@NonNull LinearLayout rootView,
      @NonNull View commonSheetHeadDivider, @NonNull RelativeLayout commonSheetHeadGroup,
      @NonNull ImageView commonSheetHeadIcon, @NonNull TextView commonSheetHeadTitle,
      @NonNull TextView descTv, @NonNull RecyclerView roomRv) {
    this.rootView = rootView;
    this.commonSheetHeadDivider = commonSheetHeadDivider;
    this.commonSheetHeadGroup = commonSheetHeadGroup;
    this.commonSheetHeadIcon = commonSheetHeadIcon;
    this.commonSheetHeadTitle = commonSheetHeadTitle;
    this.descTv = descTv;
    this.roomRv = roomRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogLoadGroupMemoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the layout's own root, which bind needs
    // to cast to LinearLayout. parent is used only to build that root's layout params.
    View root = inflater.inflate(R.layout.vc_dialog_load_group_memory, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogLoadGroupMemoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // findViewById searches the root and all of its descendants, so these views need not be
      // direct children of the root.
      id = R.id.common_sheet_head_divider;
      View commonSheetHeadDivider = rootView.findViewById(id);
      if (commonSheetHeadDivider == null) {
        break missingId;
      }

      id = R.id.common_sheet_head_group;
      RelativeLayout commonSheetHeadGroup = rootView.findViewById(id);
      if (commonSheetHeadGroup == null) {
        break missingId;
      }

      id = R.id.common_sheet_head_icon;
      ImageView commonSheetHeadIcon = rootView.findViewById(id);
      if (commonSheetHeadIcon == null) {
        break missingId;
      }

      id = R.id.common_sheet_head_title;
      TextView commonSheetHeadTitle = rootView.findViewById(id);
      if (commonSheetHeadTitle == null) {
        break missingId;
      }

      id = R.id.desc_tv;
      TextView descTv = rootView.findViewById(id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.room_rv;
      RecyclerView roomRv = rootView.findViewById(id);
      if (roomRv == null) {
        break missingId;
      }

      // rootView itself is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new VcDialogLoadGroupMemoryBinding((LinearLayout) rootView, commonSheetHeadDivider,
          commonSheetHeadGroup, commonSheetHeadIcon, commonSheetHeadTitle, descTv, roomRv);
    }
    // Reached only through a break, so id always holds the last id tried, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
