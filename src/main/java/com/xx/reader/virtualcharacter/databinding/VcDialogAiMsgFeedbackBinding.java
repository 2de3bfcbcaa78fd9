/*
 * Binds the vc_dialog_ai_msg_feedback layout, whose root is a FrameLayout, to fifteen typed fields
 * for its child views, including a RecyclerView, a CommonEmptyView, a LottieAnimationView and a
 * NestedScrollView. The one-argument inflate delegates to the three-argument form, which inflates
 * the layout and hands the root to bind. bind finds each child by ID in a fixed order and either
 * returns a fully populated binding or throws for the first ID it cannot find. The fields are
 * final and assigned once in the private constructor, so a binding always holds the same view
 * objects for its lifetime.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.common.ui.widget.CommonEmptyView;
import com.xx.reader.virtualcharacter.R;

public final class VcDialogAiMsgFeedbackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView confirmTv;

  @NonNull
  public final LinearLayout contentLl;

  @NonNull
  public final TextView dislikeDescTv;

  @NonNull
  public final ImageView dislikeIv;

  @NonNull
  public final LinearLayout dislikeLayout;

  @NonNull
  public final RecyclerView dislikeOptionRv;

  @NonNull
  public final TextView dislikeTv;

  @NonNull
  public final CommonEmptyView emptyView;

  @NonNull
  public final LinearLayout groupView;

  @NonNull
  public final ImageView likeIv;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final TextView likeTv;

  @NonNull
  public final LottieAnimationView loadingView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout topLl;

  /**
   * Arguments must arrive in the same order bind passes them, because several share a type (seven
   * LinearLayouts or TextViews in total), and a swap would still compile but bind the wrong views.
   */
  private VcDialogAiMsgFeedbackBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView confirmTv, @NonNull LinearLayout contentLl,
      @NonNull TextView dislikeDescTv, @NonNull ImageView dislikeIv,
      @NonNull LinearLayout dislikeLayout, @NonNull RecyclerView dislikeOptionRv,
      @NonNull TextView dislikeTv, @NonNull CommonEmptyView emptyView,
      @NonNull LinearLayout groupView, @NonNull ImageView likeIv, @NonNull LinearLayout likeLayout,
      @NonNull TextView likeTv, @NonNull LottieAnimationView loadingView,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout topLl) {
    this.rootView = rootView;
    this.confirmTv = confirmTv;
    this.contentLl = contentLl;
    this.dislikeDescTv = dislikeDescTv;
    this.dislikeIv = dislikeIv;
    this.dislikeLayout = dislikeLayout;
    this.dislikeOptionRv = dislikeOptionRv;
    this.dislikeTv = dislikeTv;
    this.emptyView = emptyView;
    this.groupView = groupView;
    this.likeIv = likeIv;
    this.likeLayout = likeLayout;
    this.likeTv = likeTv;
    this.loadingView = loadingView;
    this.scrollView = scrollView;
    this.topLl = topLl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the view tree with no parent, so the root gets no layout params from a container until
   * it is attached elsewhere.
   */
  @NonNull
  public static VcDialogAiMsgFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false avoids the addView call, which needs a
    // non-null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VcDialogAiMsgFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so inflate returns the layout root itself; attaching, when
    // requested, happens as a separate step below.
    View root = inflater.inflate(R.layout.vc_dialog_ai_msg_feedback, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VcDialogAiMsgFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup failure records its ID and breaks out of the labeled block to the throw; only a
    // run in which all fifteen lookups succeed reaches the return.
    missingId: {
      // findViewById is generic, so the found view is cast to AppCompatTextView on assignment; a
      // view of another class under this ID raises ClassCastException rather than taking the
      // missing-ID path.
      AppCompatTextView confirmTv = rootView.findViewById(R.id.confirm_tv);
      if (confirmTv == null) {
        id = R.id.confirm_tv;
        break missingId;
      }

      LinearLayout contentLl = rootView.findViewById(R.id.content_ll);
      if (contentLl == null) {
        id = R.id.content_ll;
        break missingId;
      }

      TextView dislikeDescTv = rootView.findViewById(R.id.dislike_desc_tv);
      if (dislikeDescTv == null) {
        id = R.id.dislike_desc_tv;
        break missingId;
      }

      ImageView dislikeIv = rootView.findViewById(R.id.dislike_iv);
      if (dislikeIv == null) {
        id = R.id.dislike_iv;
        break missingId;
      }

      LinearLayout dislikeLayout = rootView.findViewById(R.id.dislike_layout);
      if (dislikeLayout == null) {
        id = R.id.dislike_layout;
        break missingId;
      }

      RecyclerView dislikeOptionRv = rootView.findViewById(R.id.dislike_option_rv);
      if (dislikeOptionRv == null) {
        id = R.id.dislike_option_rv;
        break missingId;
      }

      TextView dislikeTv = rootView.findViewById(R.id.dislike_tv);
      if (dislikeTv == null) {
        id = R.id.dislike_tv;
        break missingId;
      }

      // The same rule applies to the custom CommonEmptyView: a null result goes to the missing-ID
      // branch, but a view of the wrong class fails at the cast.
      CommonEmptyView emptyView = rootView.findViewById(R.id.empty_view);
      if (emptyView == null) {
        id = R.id.empty_view;
        break missingId;
      }

      LinearLayout groupView = rootView.findViewById(R.id.group_view);
      if (groupView == null) {
        id = R.id.group_view;
        break missingId;
      }

      ImageView likeIv = rootView.findViewById(R.id.like_iv);
      if (likeIv == null) {
        id = R.id.like_iv;
        break missingId;
      }

      LinearLayout likeLayout = rootView.findViewById(R.id.like_layout);
      if (likeLayout == null) {
        id = R.id.like_layout;
        break missingId;
      }

      TextView likeTv = rootView.findViewById(R.id.like_tv);
      if (likeTv == null) {
        id = R.id.like_tv;
        break missingId;
      }

      LottieAnimationView loadingView = rootView.findViewById(R.id.loading_view);
      if (loadingView == null) {
        id = R.id.loading_view;
        break missingId;
      }

      NestedScrollView scrollView = rootView.findViewById(R.id.scroll_view);
      if (scrollView == null) {
        id = R.id.scroll_view;
        break missingId;
      }

      // Checks run in ID order, so if both like_iv and top_ll were absent, only like_iv would be
      // reported, because its check runs first and ends the block.
      LinearLayout topLl = rootView.findViewById(R.id.top_ll);
      if (topLl == null) {
        id = R.id.top_ll;
        break missingId;
      }

      // The root cast assumes the layout's top view is a FrameLayout, matching the type returned
      // by getRoot.
      return new VcDialogAiMsgFeedbackBinding((FrameLayout) rootView, confirmTv, contentLl,
          dislikeDescTv, dislikeIv, dislikeLayout, dislikeOptionRv, dislikeTv, emptyView, groupView,
          likeIv, likeLayout, likeTv, loadingView, scrollView, topLl);
    }
    // getResourceName yields the package:type/name form of the ID so the exception message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
