package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.virtualcharacter.R;

import java.util.Objects;

/**
 * Binding whose views are inflated directly into a parent supplied by the caller, so the root is
 * that parent rather than a separately inflated view.
 */
public final class VcItemAiImageBinding implements ViewBinding {

    @NonNull
    public final RoundImageView imageView;

    @NonNull
    public final LottieAnimationView loadingView;

    @NonNull
    private final View rootView;

    @NonNull
    public final View selectedCircle;

    @NonNull
    public final View selectedView;

    private VcItemAiImageBinding(@NonNull View view, @NonNull RoundImageView roundImageView, @NonNull View view2, @NonNull LottieAnimationView lottieAnimationView, @NonNull View view3) {
        this.rootView = view;
        this.imageView = roundImageView;
        this.selectedCircle = view2;
        this.loadingView = lottieAnimationView;
        this.selectedView = view3;
    }

    /**
     * The root stays a plain View with no cast, so any container works as long as all four IDs are
     * found. The variable i names the first missing one in the exception.
     */
    @NonNull
    public static VcItemAiImageBinding bind(@NonNull View view) {
        View selectedCircleView;
        View selectedMarkView;
        int i = R.id.iv_image;
        RoundImageView roundImageView = (RoundImageView) view.findViewById(i);
        if (roundImageView != null && (selectedCircleView = view.findViewById((i = R.id.iv_selected_circle))) != null) {
            i = R.id.loading_view;
            LottieAnimationView lottieAnimationView = (LottieAnimationView) view.findViewById(i);
            if (lottieAnimationView != null && (selectedMarkView = view.findViewById((i = R.id.view_selected))) != null) {
                return new VcItemAiImageBinding(view, roundImageView, selectedCircleView, lottieAnimationView, selectedMarkView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * parent must be non-null. The layout is inflated straight into it and bind then searches it,
     * so a null parent throws with the message "parent" before any inflation.
     */
    @NonNull
    public static VcItemAiImageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.vc_item_ai_image, parent);
        return bind(parent);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
