/*
 * Turns one inflated view tree into a set of typed, final references that callers use instead of
 * repeated lookups. inflate builds the tree from R.layout.vc_dialog_puchase_prop, optionally adds
 * it to a parent, and hands the tree's root to bind. bind looks up twenty-one children by resource
 * ID in a fixed order and passes them, with the root, to the private constructor. If any lookup
 * comes back null, the chain stops and a NullPointerException names that ID. An instance is tied
 * to the one tree it was bound from for its whole life, and getRoot returns that tree's root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.xx.reader.common.ui.widget.CommonEmptyView;
import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView;
import com.xx.reader.virtualcharacter.ui.prop.view.NumberPlusView;

/**
 * Each public field is non-null on any instance, because bind builds one only after every lookup
 * has returned a view.
 */
public final class VcDialogPuchasePropBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final CommonEmptyView emptyView;

    @NonNull
    public final LottieAnimationView loadingView;

    /**
     * Private, unlike the child views; callers reach it only through getRoot, which the
     * ViewBinding interface requires.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so bind is the only way to build an instance. Many parameters share the type
     * TextView, so a swap in the call from bind would still compile and silently wire the wrong
     * view to a field; keep the argument order in bind identical to this list.
     */
    private VcDialogPuchasePropBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull View divider, @NonNull LinearLayout bottomLayout, @NonNull TextView balanceText, @NonNull TextView descText, @NonNull TextView discountPriceText, @NonNull TextView leftText, @NonNull TextView limitDesText, @NonNull ImageView logoImage, @NonNull NumberPlusView numberPlusView, @NonNull TextView periodText, @NonNull TextView priceText, @NonNull TextView rightText, @NonNull RecyclerView propRecyclerView, @NonNull RelativeLayout singleLayout, @NonNull TextView titleText, @NonNull TextView totalPriceText, @NonNull LoadingForTextView rightLoading, @NonNull NestedScrollView scrollView, @NonNull CommonEmptyView emptyView, @NonNull LottieAnimationView loadingView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.bottomLayout = bottomLayout;
        this.balanceText = balanceText;
        this.descText = descText;
        this.discountPriceText = discountPriceText;
        this.leftText = leftText;
        this.limitDesText = limitDesText;
        this.logoImage = logoImage;
        this.numberPlusView = numberPlusView;
        this.periodText = periodText;
        this.priceText = priceText;
        this.rightText = rightText;
        this.propRecyclerView = propRecyclerView;
        this.singleLayout = singleLayout;
        this.titleText = titleText;
        this.totalPriceText = totalPriceText;
        this.rightLoading = rightLoading;
        this.scrollView = scrollView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
    }

    /**
     * Each lookup sits inside the success branch of the one before it, so once one ID fails no
     * later ID is searched. Every lookup that succeeds falls through to the single constructor
     * call at the innermost level.
     */
    @NonNull
    public static VcDialogPuchasePropBinding bind(@NonNull View view) {
        // Declared up front because it is assigned inside the if condition below rather than in a
        // statement of its own.
        View dividerView;
        // id always holds the ID currently being looked up, so when the chain breaks it still
        // names the view that failed for the message at the end.
        int id = R.id.cl_content;
        ConstraintLayout contentLayout = (ConstraintLayout) view.findViewById(id);
        // id is reassigned inside the expression before the divider lookup runs. If contentLayout
        // is null, short-circuiting skips that assignment, so id still reads cl_content; if only
        // the divider is missing, it reads divider1.
        if (contentLayout != null && (dividerView = view.findViewById((id = R.id.divider1))) != null) {
            id = R.id.ll_bottom;
            // Each cast assumes the view under that ID has the matching class. A view of another
            // class throws ClassCastException here instead of the NullPointerException below, and
            // that exception does not report id.
            LinearLayout bottomLayout = (LinearLayout) view.findViewById(id);
            if (bottomLayout != null) {
                id = R.id.prop_balance;
                TextView balanceText = (TextView) view.findViewById(id);
                if (balanceText != null) {
                    id = R.id.prop_desc;
                    TextView descText = (TextView) view.findViewById(id);
                    if (descText != null) {
                        id = R.id.prop_discount_price;
                        TextView discountPriceText = (TextView) view.findViewById(id);
                        if (discountPriceText != null) {
                            id = R.id.prop_left;
                            TextView leftText = (TextView) view.findViewById(id);
                            if (leftText != null) {
                                id = R.id.prop_limit_des;
                                TextView limitDesText = (TextView) view.findViewById(id);
                                if (limitDesText != null) {
                                    id = R.id.prop_logo;
                                    ImageView logoImage = (ImageView) view.findViewById(id);
                                    if (logoImage != null) {
                                        id = R.id.prop_number_plus_view;
                                        NumberPlusView numberPlusView = (NumberPlusView) view.findViewById(id);
                                        if (numberPlusView != null) {
                                            id = R.id.prop_period;
                                            TextView periodText = (TextView) view.findViewById(id);
                                            if (periodText != null) {
                                                id = R.id.prop_price;
                                                TextView priceText = (TextView) view.findViewById(id);
                                                if (priceText != null) {
                                                    id = R.id.prop_right;
                                                    TextView rightText = (TextView) view.findViewById(id);
                                                    if (rightText != null) {
                                                        id = R.id.prop_rv;
                                                        RecyclerView propRecyclerView = (RecyclerView) view.findViewById(id);
                                                        if (propRecyclerView != null) {
                                                            id = R.id.prop_single;
                                                            RelativeLayout singleLayout = (RelativeLayout) view.findViewById(id);
                                                            if (singleLayout != null) {
                                                                id = R.id.prop_title;
                                                                TextView titleText = (TextView) view.findViewById(id);
                                                                if (titleText != null) {
                                                                    id = R.id.prop_total_price;
                                                                    TextView totalPriceText = (TextView) view.findViewById(id);
                                                                    if (totalPriceText != null) {
                                                                        id = R.id.right_loading;
                                                                        LoadingForTextView rightLoading = (LoadingForTextView) view.findViewById(id);
                                                                        if (rightLoading != null) {
                                                                            id = R.id.scroll_view;
                                                                            NestedScrollView scrollView = (NestedScrollView) view.findViewById(id);
                                                                            if (scrollView != null) {
                                                                                id = R.id.vc_purchase_prop_empty_view;
                                                                                CommonEmptyView emptyView = (CommonEmptyView) view.findViewById(id);
                                                                                if (emptyView != null) {
                                                                                    id = R.id.vc_purchase_prop_loading;
                                                                                    LottieAnimationView loadingView = (LottieAnimationView) view.findViewById(id);
                                                                                    if (loadingView != null) {
                                                                                        // The root itself is cast to RelativeLayout, so bind
                                                                                        // accepts only a tree whose top view has that class.
                                                                                        // The divider goes in uncast as a plain View.
                                                                                        return new VcDialogPuchasePropBinding((RelativeLayout) view, contentLayout, dividerView, bottomLayout, balanceText, descText, discountPriceText, leftText, limitDesText, logoImage, numberPlusView, periodText, priceText, rightText, propRecyclerView, singleLayout, titleText, totalPriceText, rightLoading, scrollView, emptyView, loadingView);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. For example, if prop_desc is absent, id
        // equals R.id.prop_desc at this point, and getResourceName turns it into the full
        // package:type/entry name appended to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, then adds the view by hand only when attachToParent is true. Passing attachToParent true
     * with a null viewGroup throws NullPointerException at addView. The binding root is always the
     * inflated view, never viewGroup.
     */
    @NonNull
    public static VcDialogPuchasePropBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets the inflater build LayoutParams for the
        // root from the parent's type without adding it yet. With a null viewGroup, the root's
        // layout_ attributes are not applied.
        View viewInflate = layoutInflater.inflate(R.layout.vc_dialog_puchase_prop, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        // bind searches only the freshly inflated subtree, so views elsewhere in viewGroup cannot
        // satisfy a lookup even after the addView above.
        return bind(viewInflate);
    }

    /**
     * Returns the same object bind received as view, which for inflate is the inflated tree, not
     * viewGroup.
     */
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public final TextView balanceText;

    @NonNull
    public final TextView descText;

    /**
     * Typed as plain View because bind never casts it, so any view class with the ID divider1 is
     * accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView discountPriceText;

    @NonNull
    public final TextView leftText;

    @NonNull
    public final TextView limitDesText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final NumberPlusView numberPlusView;

    @NonNull
    public final TextView periodText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final RecyclerView propRecyclerView;

    @NonNull
    public final TextView rightText;

    @NonNull
    public final LoadingForTextView rightLoading;

    @NonNull
    public final RelativeLayout singleLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView totalPriceText;
}
