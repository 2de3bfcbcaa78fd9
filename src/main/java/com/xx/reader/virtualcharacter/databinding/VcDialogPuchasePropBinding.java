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
 * Binding for the purchase-prop dialog layout. Every child listed here is required: bind either
 * finds all of them or throws, so no field is null once the constructor has run.
 */
public final class VcDialogPuchasePropBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final CommonEmptyView emptyView;

    @NonNull
    public final LottieAnimationView loadingView;

    /**
     * Exposed only through getRoot; bind always sets it to the same view it searched.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView titleText;

    /**
     * Parameter order must match the call in bind exactly. Most parameters are TextViews, so
     * swapping two still compiles but silently wires the wrong view to a field.
     */
    private VcDialogPuchasePropBinding(@NonNull RelativeLayout relativeLayout, @NonNull ConstraintLayout constraintLayout, @NonNull View view, @NonNull LinearLayout linearLayout, @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView5, @NonNull ImageView imageView, @NonNull NumberPlusView numberPlusView, @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8, @NonNull RecyclerView recyclerView, @NonNull RelativeLayout relativeLayout2, @NonNull TextView textView9, @NonNull TextView textView10, @NonNull LoadingForTextView loadingForTextView, @NonNull NestedScrollView nestedScrollView, @NonNull CommonEmptyView commonEmptyView, @NonNull LottieAnimationView lottieAnimationView) {
        this.rootView = relativeLayout;
        this.contentLayout = constraintLayout;
        this.divider = view;
        this.bottomLayout = linearLayout;
        this.balanceText = textView;
        this.descText = textView2;
        this.discountPriceText = textView3;
        this.leftText = textView4;
        this.limitDesText = textView5;
        this.logoImage = imageView;
        this.numberPlusView = numberPlusView;
        this.periodText = textView6;
        this.priceText = textView7;
        this.rightText = textView8;
        this.propRecyclerView = recyclerView;
        this.singleLayout = relativeLayout2;
        this.titleText = textView9;
        this.totalPriceText = textView10;
        this.rightLoading = loadingForTextView;
        this.scrollView = nestedScrollView;
        this.emptyView = commonEmptyView;
        this.loadingView = lottieAnimationView;
    }

    /**
     * Looks up each child by ID in a fixed order and stops at the first null. The variable id
     * always holds the ID being checked, so the exception names exactly that view.
     */
    @NonNull
    public static VcDialogPuchasePropBinding bind(@NonNull View view) {
        View dividerView;
        int id = R.id.cl_content;
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(id);
        // The divider is kept as a plain View, so no cast is needed; id is reassigned inside the
        // condition so that a missing divider is the one reported.
        if (constraintLayout != null && (dividerView = view.findViewById((id = R.id.divider1))) != null) {
            id = R.id.ll_bottom;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(id);
            if (linearLayout != null) {
                id = R.id.prop_balance;
                TextView textView = (TextView) view.findViewById(id);
                if (textView != null) {
                    id = R.id.prop_desc;
                    TextView textView2 = (TextView) view.findViewById(id);
                    if (textView2 != null) {
                        id = R.id.prop_discount_price;
                        TextView textView3 = (TextView) view.findViewById(id);
                        if (textView3 != null) {
                            id = R.id.prop_left;
                            TextView textView4 = (TextView) view.findViewById(id);
                            if (textView4 != null) {
                                id = R.id.prop_limit_des;
                                TextView textView5 = (TextView) view.findViewById(id);
                                if (textView5 != null) {
                                    id = R.id.prop_logo;
                                    ImageView imageView = (ImageView) view.findViewById(id);
                                    if (imageView != null) {
                                        id = R.id.prop_number_plus_view;
                                        NumberPlusView numberPlusView = (NumberPlusView) view.findViewById(id);
                                        if (numberPlusView != null) {
                                            id = R.id.prop_period;
                                            TextView textView6 = (TextView) view.findViewById(id);
                                            if (textView6 != null) {
                                                id = R.id.prop_price;
                                                TextView textView7 = (TextView) view.findViewById(id);
                                                if (textView7 != null) {
                                                    id = R.id.prop_right;
                                                    TextView textView8 = (TextView) view.findViewById(id);
                                                    if (textView8 != null) {
                                                        id = R.id.prop_rv;
                                                        RecyclerView recyclerView = (RecyclerView) view.findViewById(id);
                                                        if (recyclerView != null) {
                                                            id = R.id.prop_single;
                                                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(id);
                                                            if (relativeLayout != null) {
                                                                id = R.id.prop_title;
                                                                TextView textView9 = (TextView) view.findViewById(id);
                                                                if (textView9 != null) {
                                                                    id = R.id.prop_total_price;
                                                                    TextView textView10 = (TextView) view.findViewById(id);
                                                                    if (textView10 != null) {
                                                                        id = R.id.right_loading;
                                                                        LoadingForTextView loadingForTextView = (LoadingForTextView) view.findViewById(id);
                                                                        if (loadingForTextView != null) {
                                                                            id = R.id.scroll_view;
                                                                            NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(id);
                                                                            if (nestedScrollView != null) {
                                                                                id = R.id.vc_purchase_prop_empty_view;
                                                                                CommonEmptyView commonEmptyView = (CommonEmptyView) view.findViewById(id);
                                                                                if (commonEmptyView != null) {
                                                                                    id = R.id.vc_purchase_prop_loading;
                                                                                    LottieAnimationView lottieAnimationView = (LottieAnimationView) view.findViewById(id);
                                                                                    if (lottieAnimationView != null) {
                                                                                        // The root itself is cast to RelativeLayout, so a
                                                                                        // layout with a different root type fails here with
                                                                                        // ClassCastException, not with the missing-view
                                                                                        // error.
                                                                                        return new VcDialogPuchasePropBinding((RelativeLayout) view, constraintLayout, dividerView, linearLayout, textView, textView2, textView3, textView4, textView5, imageView, numberPlusView, textView6, textView7, textView8, recyclerView, relativeLayout, textView9, textView10, loadingForTextView, nestedScrollView, commonEmptyView, lottieAnimationView);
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
        // Reached only when a lookup returned null. For example, if the RecyclerView is absent, id
        // still holds R.id.prop_rv and its resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, then adds the view by hand only when z is true. Passing z true
     * with a null viewGroup throws NullPointerException at addView. The binding root is always the
     * inflated view, never viewGroup.
     */
    @NonNull
    public static VcDialogPuchasePropBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // A non-null viewGroup still supplies layout params for the inflated root even though
        // attachToRoot is false.
        View viewInflate = layoutInflater.inflate(R.layout.vc_dialog_puchase_prop, viewGroup, false);
        if (z) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * These finals are declared after the constructor but are still assigned exactly once inside
     * it, like the fields above.
     */
    @NonNull
    public final TextView balanceText;

    @NonNull
    public final TextView descText;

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
