package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

/**
 * Binding for one feedback option row. All three child views are required, and the root must be a
 * RelativeLayout.
 */
public final class VcItemFeedbackOptionBinding implements ViewBinding {

    @NonNull
    public final TextView otherReasonText;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView selectedIcon;

    @NonNull
    public final TextView titleText;

    private VcItemFeedbackOptionBinding(@NonNull RelativeLayout relativeLayout, @NonNull TextView textView, @NonNull ImageView imageView, @NonNull TextView textView2) {
        this.rootView = relativeLayout;
        this.otherReasonText = textView;
        this.selectedIcon = imageView;
        this.titleText = textView2;
    }

    /**
     * Checks other_reason_tv, selected_iv and title_tv in that order, and the exception reports
     * the first one missing. A root that is not a RelativeLayout throws ClassCastException
     * instead.
     */
    @NonNull
    public static VcItemFeedbackOptionBinding bind(@NonNull View view) {
        int id = R.id.other_reason_tv;
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            id = R.id.selected_iv;
            ImageView imageView = (ImageView) view.findViewById(id);
            if (imageView != null) {
                id = R.id.title_tv;
                TextView textView2 = (TextView) view.findViewById(id);
                if (textView2 != null) {
                    return new VcItemFeedbackOptionBinding((RelativeLayout) view, textView, imageView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * With z true, viewGroup must be non-null or addView throws. The binding root is always the
     * inflated row.
     */
    @NonNull
    public static VcItemFeedbackOptionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View viewInflate = layoutInflater.inflate(R.layout.vc_item_feedback_option, viewGroup, false);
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
}
