/*
 * Asks the user to confirm using up an image prop. newInstance stores the prop in the arguments,
 * and onViewCreated shows its title, description and logo and wires the buttons. Confirm closes
 * the sheet and then runs the action set with setConfirmInvoke, cancel only closes it, and both
 * report the click to event tracking.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialogFragment;
import com.xx.reader.virtualcharacter.databinding.VcDialogImagePropConsumeBinding;
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageProp;
import com.ixlefen.component.imageloader.YWImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks before an image prop the user holds is used up (its logo, title and description);
 * "confirm" closes the sheet and runs the confirm action, "cancel" only closes it.
 */
public class ImagePropConsumeSheet extends BaseDialogFragment {

    private static final String BUNDLE_PROP = "bundle_prop";

    /**
     * Kept only in a field, not in the arguments; while it is null, confirm just closes the sheet.
     */
    @Nullable
    private Function0<Unit> confirmInvoke;

    @Nullable
    private VcDialogImagePropConsumeBinding binding;

    public static ImagePropConsumeSheet newInstance(@NonNull ImageProp prop) {
        ImagePropConsumeSheet sheet = new ImagePropConsumeSheet();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_PROP, prop);
        sheet.setArguments(args);
        return sheet;
    }

    public void setConfirmInvoke(@Nullable Function0<Unit> confirmInvoke) {
        this.confirmInvoke = confirmInvoke;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VcDialogImagePropConsumeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // binding is set in onCreateView; while it is null there are no views to fill, so nothing
        // is wired.
        if (binding == null) {
            return;
        }
        Bundle args = getArguments();
        ImageProp prop = args == null ? null : (ImageProp) args.getSerializable(BUNDLE_PROP);
        // Without a prop in the arguments the texts and logo keep their layout defaults, but both
        // buttons still work.
        if (prop != null) {
            binding.titleTv.setText(prop.getTitle());
            binding.descTv.setText(prop.getDesc());
            YWImageLoader.loadImage(binding.logoIv, prop.getLogo());
        }
        binding.confirmTv.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so the action sees it already
            // closing.
            dismiss();
            if (confirmInvoke != null) {
                confirmInvoke.invoke();
            }
            EventTrackAgent.onClick(v);
        });
        binding.cancelTv.setOnClickListener(v -> {
            dismiss();
            EventTrackAgent.onClick(v);
        });
    }
}
