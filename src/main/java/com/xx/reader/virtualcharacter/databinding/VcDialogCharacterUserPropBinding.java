/*
 * Binds the vc_dialog_character_user_prop layout, whose root is a FrameLayout, to typed fields for
 * a TextView, a RecyclerView, a CommonEmptyView, a LinearLayout and a LottieAnimationView. The
 * one-argument inflate creates the tree with no parent, and both inflate forms end in bind. bind
 * looks up the five children in a fixed order and either builds the binding or throws a
 * NullPointerException naming the first missing ID.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.common.ui.widget.CommonEmptyView;
import com.xx.reader.virtualcharacter.R;

public final class VcDialogCharacterUserPropBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final CommonEmptyView emptyView;

  @NonNull
  public final LinearLayout propGroup;

  @NonNull
  public final LottieAnimationView propLoading;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameters follow lookup order (confirm, recycler, empty view, group, loading) rather than
   * field declaration order, and the call in bind passes them in that same order; the assignments
   * below map each one to its field by name.
   */
  private VcDialogCharacterUserPropBinding(@NonNull FrameLayout rootView,
      @NonNull TextView confirmTv, @NonNull RecyclerView recyclerView,
      @NonNull CommonEmptyView emptyView, @NonNull LinearLayout propGroup,
      @NonNull LottieAnimationView propLoading) {
    this.rootView = rootView;
    this.confirmTv = confirmTv;
    this.emptyView = emptyView;
    this.propGroup = propGroup;
    this.propLoading = propLoading;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VcDialogCharacterUserPropBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false never reaches addView, so this form needs no
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcDialogCharacterUserPropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself, which bind then
    // searches.
    View root = inflater.inflate(R.layout.vc_dialog_character_user_prop, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogCharacterUserPropBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView confirmTv = rootView.findViewById(R.id.confirm_tv);
      if (confirmTv == null) {
        id = R.id.confirm_tv;
        break missingId;
      }

      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // The ID user_prop_empty_view feeds the field emptyView, and the next two IDs likewise carry
      // a user_prop_ prefix that their fields lack, so field names do not mirror IDs here.
      CommonEmptyView emptyView = rootView.findViewById(R.id.user_prop_empty_view);
      if (emptyView == null) {
        id = R.id.user_prop_empty_view;
        break missingId;
      }

      LinearLayout propGroup = rootView.findViewById(R.id.user_prop_group);
      if (propGroup == null) {
        id = R.id.user_prop_group;
        break missingId;
      }

      LottieAnimationView propLoading = rootView.findViewById(R.id.user_prop_loading);
      if (propLoading == null) {
        id = R.id.user_prop_loading;
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root is cast to FrameLayout, and a
      // different root type raises ClassCastException.
      return new VcDialogCharacterUserPropBinding((FrameLayout) rootView, confirmTv, recyclerView,
          emptyView, propGroup, propLoading);
    }
    // The resource name gives the message a readable ID in place of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
