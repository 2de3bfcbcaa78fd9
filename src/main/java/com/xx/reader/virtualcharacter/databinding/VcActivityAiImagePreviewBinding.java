/*
 * Holds the views of the AI image preview layout. inflate loads the layout and hands its root to
 * bind, which looks up the image container and builds the binding. getRoot returns that root
 * frame.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

public final class VcActivityAiImagePreviewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout imageContainer;

    private VcActivityAiImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout imageContainer) {
        this.rootView = rootView;
        this.imageContainer = imageContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VcActivityAiImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VcActivityAiImagePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false, so addView below adds it only when
        // asked; a given parent still supplies the layout params.
        View root = inflater.inflate(R.layout.vc_activity_ai_image_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VcActivityAiImagePreviewBinding bind(@NonNull View rootView) {
        // bind throws instead of returning a binding without its container, and the cast on the
        // return needs the root itself to be a FrameLayout.
        FrameLayout imageContainer = rootView.findViewById(R.id.image_container);
        if (imageContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.image_container));
        }
        return new VcActivityAiImagePreviewBinding((FrameLayout) rootView, imageContainer);
    }
}
