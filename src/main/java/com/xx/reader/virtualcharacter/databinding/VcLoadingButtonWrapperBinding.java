/*
 * Binds a single ProgressBar under whatever parent the caller supplies. inflate adds
 * R.layout.vc_loading_button_wrapper's content into that required parent and then calls bind on
 * the parent itself. bind finds pb_loading, or throws a NullPointerException naming it when
 * absent. getRoot therefore returns the parent passed to inflate, or whatever view was passed
 * straight to bind.
 */
package com.xx.reader.virtualcharacter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.xx.reader.virtualcharacter.R;

import java.util.Objects;

public final class VcLoadingButtonWrapperBinding implements ViewBinding {

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    private final View rootView;

    private VcLoadingButtonWrapperBinding(@NonNull View rootView, @NonNull ProgressBar loadingBar) {
        this.rootView = rootView;
        this.loadingBar = loadingBar;
    }

    @NonNull
    public static VcLoadingButtonWrapperBinding bind(@NonNull View view) {
        int id = R.id.pb_loading;
        ProgressBar loadingBar = (ProgressBar) view.findViewById(id);
        if (loadingBar != null) {
            // The root is stored uncast as a plain View, so any container holding pb_loading can
            // be bound.
            return new VcLoadingButtonWrapperBinding(view, loadingBar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static VcLoadingButtonWrapperBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Throws before inflation when parent is null, with the message "parent".
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.vc_loading_button_wrapper, parent);
        // The inflated content is already inside parent, so bind searches parent and the binding's
        // root becomes parent.
        return bind(parent);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
