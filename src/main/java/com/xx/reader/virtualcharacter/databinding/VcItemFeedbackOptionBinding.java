/*
 * Binds three child views of a RelativeLayout-rooted layout to typed, final references. inflate
 * builds the row from R.layout.vc_item_feedback_option and passes its root to bind. bind looks up
 * each child by resource ID in order and hands them to the private constructor, or throws a
 * NullPointerException naming the first ID not found. The root is cast to RelativeLayout, so a
 * tree with another root class fails with ClassCastException instead.
 */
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

public final class VcItemFeedbackOptionBinding implements ViewBinding {

    @NonNull
    public final TextView otherReasonText;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView selectedIcon;

    @NonNull
    public final TextView titleText;

    /**
     * Reached only from bind; two parameters are TextViews, so swapping them in the call would
     * compile yet bind the wrong text to each field.
     */
    private VcItemFeedbackOptionBinding(@NonNull RelativeLayout rootView, @NonNull TextView otherReasonText, @NonNull ImageView selectedIcon, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.otherReasonText = otherReasonText;
        this.selectedIcon = selectedIcon;
        this.titleText = titleText;
    }

    @NonNull
    public static VcItemFeedbackOptionBinding bind(@NonNull View view) {
        // id follows whichever lookup is in progress; when one fails, the throw below reports that
        // ID, for instance selected_iv when only the icon is absent.
        int id = R.id.other_reason_tv;
        TextView otherReasonText = (TextView) view.findViewById(id);
        if (otherReasonText != null) {
            id = R.id.selected_iv;
            ImageView selectedIcon = (ImageView) view.findViewById(id);
            if (selectedIcon != null) {
                id = R.id.title_tv;
                TextView titleText = (TextView) view.findViewById(id);
                if (titleText != null) {
                    // All three children were found, so the only remaining failure is a root that
                    // is not a RelativeLayout.
                    return new VcItemFeedbackOptionBinding((RelativeLayout) view, otherReasonText, selectedIcon, titleText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * With attachToParent true, viewGroup must be non-null or addView throws. The binding root is always the
     * inflated row.
     */
    @NonNull
    public static VcItemFeedbackOptionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup only supplies LayoutParams here because attachToRoot is false; the explicit
        // addView below then decides whether the row is attached.
        View viewInflate = layoutInflater.inflate(R.layout.vc_item_feedback_option, viewGroup, false);
        if (attachToParent) {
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
