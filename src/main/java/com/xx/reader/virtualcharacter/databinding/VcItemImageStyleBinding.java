package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qq.reader.view.RoundImageView;
import com.xx.reader.virtualcharacter.R;

/**
 * Binding for an image style item. Its root must be a FrameLayout, and all three children are
 * required.
 */
public final class VcItemImageStyleBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView styleNameText;

    @NonNull
    public final View styleBgView;

    @NonNull
    public final RoundImageView styleImage;

    private VcItemImageStyleBinding(@NonNull FrameLayout rootView, @NonNull View styleBgView, @NonNull RoundImageView styleImage, @NonNull TextView styleNameText) {
        this.rootView = rootView;
        this.styleBgView = styleBgView;
        this.styleImage = styleImage;
        this.styleNameText = styleNameText;
    }

    /**
     * style_bg_view is taken as a plain View without a cast. The variable id holds the ID under
     * check, so the error names the missing view.
     */
    @NonNull
    public static VcItemImageStyleBinding bind(@NonNull View view) {
        int id = R.id.style_bg_view;
        View bgView = view.findViewById(id);
        if (bgView != null) {
            id = R.id.style_image_iv;
            RoundImageView styleImage = (RoundImageView) view.findViewById(id);
            if (styleImage != null) {
                id = R.id.style_name_tv;
                TextView styleNameText = (TextView) view.findViewById(id);
                if (styleNameText != null) {
                    return new VcItemImageStyleBinding((FrameLayout) view, bgView, styleImage, styleNameText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false, so viewGroup only supplies layout params. The view is
     * added by hand only when attachToParent is true, which requires a non-null viewGroup.
     */
    @NonNull
    public static VcItemImageStyleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View viewInflate = layoutInflater.inflate(R.layout.vc_item_image_style, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
