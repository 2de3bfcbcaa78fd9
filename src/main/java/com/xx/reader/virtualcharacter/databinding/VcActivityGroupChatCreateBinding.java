/*
 * Binds the group chat creation layout to typed view references. Both inflate overloads load
 * R.layout.vc_activity_group_chat_create and pass the resulting root to bind. A caller can also
 * call bind directly on a view inflated elsewhere. bind finds each required child by id and passes
 * them all to the private constructor. After that the object only holds references, which callers
 * read through the public fields and getRoot.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.group.view.AddCharacterMemberView;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;

public final class VcActivityGroupChatCreateBinding implements ViewBinding {
  /**
   * The root is kept private and is reached only through getRoot, which returns the layout's
   * RelativeLayout root.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final AddCharacterMemberView addMemberContainer;

  @NonNull
  public final RelativeLayout bottomRl;

  @NonNull
  public final TextView createConfirmTv;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LoadingForTextView loadingFl;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final RecyclerView recentRv;

  @NonNull
  public final AppCompatImageView toolBarBack;

  @NonNull
  public final RelativeLayout toolBarView;

  @NonNull
  public final LinearLayout topView;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind calls it
   * only after all twelve child lookups succeed.
   */
  private VcActivityGroupChatCreateBinding(@NonNull RelativeLayout rootLayout,
      @NonNull AddCharacterMemberView addMemberContainer, @NonNull RelativeLayout bottomRl,
      @NonNull TextView createConfirmTv, @NonNull TextView emptyView,
      @NonNull LoadingForTextView loadingFl, @NonNull EditText nameEt, @NonNull TextView nameTv,
      @NonNull RecyclerView recentRv, @NonNull AppCompatImageView toolBarBack,
      @NonNull RelativeLayout toolBarView, @NonNull LinearLayout topView,
      @NonNull TextView tvTitle) {
    this.rootLayout = rootLayout;
    this.addMemberContainer = addMemberContainer;
    this.bottomRl = bottomRl;
    this.createConfirmTv = createConfirmTv;
    this.emptyView = emptyView;
    this.loadingFl = loadingFl;
    this.nameEt = nameEt;
    this.nameTv = nameTv;
    this.recentRv = recentRv;
    this.toolBarBack = toolBarBack;
    this.toolBarView = toolBarView;
    this.topView = topView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * This overload passes no parent, so the inflater cannot derive layout params for the root from
   * one, and the root is left unattached.
   */
  @NonNull
  public static VcActivityGroupChatCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcActivityGroupChatCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root. Attachment stays
    // false here and is done by hand below, so the root is always a detached view when it is
    // inflated.
    View root = inflater.inflate(R.layout.vc_activity_group_chat_create, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcActivityGroupChatCreateBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // This is a labeled block. The first lookup that returns null breaks out with id still set to
    // that view's id, so the constructor call is skipped. Lookups run in a fixed order, so only
    // the first missing view is ever reported.
    missingId: {
      id = R.id.add_member_container;
      AddCharacterMemberView addMemberContainer = rootView.findViewById(id);
      if (addMemberContainer == null) {
        break missingId;
      }

      id = R.id.bottom_rl;
      RelativeLayout bottomRl = rootView.findViewById(id);
      if (bottomRl == null) {
        break missingId;
      }

      id = R.id.create_confirm_tv;
      TextView createConfirmTv = rootView.findViewById(id);
      if (createConfirmTv == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading_fl;
      LoadingForTextView loadingFl = rootView.findViewById(id);
      if (loadingFl == null) {
        break missingId;
      }

      id = R.id.name_et;
      EditText nameEt = rootView.findViewById(id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = rootView.findViewById(id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.recent_rv;
      RecyclerView recentRv = rootView.findViewById(id);
      if (recentRv == null) {
        break missingId;
      }

      id = R.id.tool_bar_back;
      AppCompatImageView toolBarBack = rootView.findViewById(id);
      if (toolBarBack == null) {
        break missingId;
      }

      id = R.id.tool_bar_view;
      RelativeLayout toolBarView = rootView.findViewById(id);
      if (toolBarView == null) {
        break missingId;
      }

      id = R.id.top_view;
      LinearLayout topView = rootView.findViewById(id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout, otherwise this line
      // throws ClassCastException. Same-typed arguments such as the five TextViews would compile
      // in any order, so their positions must match the constructor.
      return new VcActivityGroupChatCreateBinding((RelativeLayout) rootView, addMemberContainer,
          bottomRl, createConfirmTv, emptyView, loadingFl, nameEt, nameTv, recentRv, toolBarBack,
          toolBarView, topView, tvTitle);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message names
    // the view that was missing rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
