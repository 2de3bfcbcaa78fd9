/*
 * Binds four views of one layout to typed, final references under a root of any view class.
 * inflate merges R.layout.vc_item_ai_image straight into a required parent and then runs bind on
 * that parent, not on a separate inflated view. bind finds all four views by resource ID before
 * the private constructor stores them, and the first failed lookup ends in a NullPointerException.
 */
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

    /**
     * The constructor's parameter order differs from the field declaration order, with
     * selectedCircle before loadingView; bind passes its arguments in this parameter order.
     */
    private VcItemAiImageBinding(@NonNull View rootView, @NonNull RoundImageView imageView, @NonNull View selectedCircle, @NonNull LottieAnimationView loadingView, @NonNull View selectedView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.selectedCircle = selectedCircle;
        this.loadingView = loadingView;
        this.selectedView = selectedView;
    }

    /**
     * The root stays a plain View with no cast, so any container works as long as all four IDs are
     * found. The variable id names the first missing one in the exception.
     */
    @NonNull
    public static VcItemAiImageBinding bind(@NonNull View view) {
        View selectedCircleView;
        View selectedMarkView;
        int id = R.id.iv_image;
        RoundImageView imageView = (RoundImageView) view.findViewById(id);
        // The circle lookup runs only when the image was found, and id is reassigned in the
        // condition before it, so a failure there is reported as iv_selected_circle.
        if (imageView != null && (selectedCircleView = view.findViewById((id = R.id.iv_selected_circle))) != null) {
            id = R.id.loading_view;
            LottieAnimationView loadingView = (LottieAnimationView) view.findViewById(id);
            if (loadingView != null && (selectedMarkView = view.findViewById((id = R.id.view_selected))) != null) {
                return new VcItemAiImageBinding(view, imageView, selectedCircleView, loadingView, selectedMarkView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static VcItemAiImageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with the message "parent" before anything is inflated, since the @NonNull
        // annotation alone does not stop a null argument at run time.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root and no attachToRoot flag, LayoutInflater adds the inflated content
        // to parent directly.
        inflater.inflate(R.layout.vc_item_ai_image, parent);
        // Binding parent rather than a returned child means getRoot yields parent, and the four
        // lookups search everything under it.
        return bind(parent);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
