/*
 * Confirms the character settings before a create or an edit is submitted. newInstance packs the
 * server's item and the edit flag into the arguments, and onViewCreated reads the item back, fills
 * the identity and other-setting rows and wires the two buttons. Both buttons go through answer,
 * which closes the dialog and then passes true or false to the callback set with
 * setMConfirmInvoke. That callback lives only in a field, not in the arguments.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialogFragment;
import com.xx.reader.virtualcharacter.databinding.VcDialogCreateConfirmBinding;
import com.xx.reader.virtualcharacter.ui.create.model.bean.CharacterSaveResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows the character settings the server returned before a create or an edit is submitted
 * (identity and other setting, each row only when it has text). "Confirm" answers true to
 * mConfirmInvoke, "change" answers false; both close the dialog.
 */
public class CreateConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys; newInstance writes them and onViewCreated reads the item back with the same
     * key.
     */
    private static final String BUNDLE_ITEM = "bundle_item";
    private static final String BUNDLE_IS_EDIT = "bundle_is_edit";

    @Nullable
    private Function1<? super Boolean, Unit> mConfirmInvoke;

    /**
     * Set in onCreateView and read in onViewCreated, which returns early while it is null.
     */
    @Nullable
    private VcDialogCreateConfirmBinding binding;

    /** item: what the pre-create or pre-edit request answered; isEdit: the edit screen asks. */
    public static CreateConfirmDialogFragment newInstance(@NonNull CharacterSaveResult.Item item, boolean isEdit) {
        CreateConfirmDialogFragment fragment = new CreateConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_ITEM, item);
        args.putBoolean(BUNDLE_IS_EDIT, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    public Function1<? super Boolean, Unit> getMConfirmInvoke() {
        return mConfirmInvoke;
    }

    public void setMConfirmInvoke(@Nullable Function1<? super Boolean, Unit> confirmInvoke) {
        this.mConfirmInvoke = confirmInvoke;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VcDialogCreateConfirmBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (binding == null) {
            return;
        }
        Bundle args = getArguments();
        // With no arguments or no item both rows keep what the layout defines, but the buttons are
        // still wired.
        CharacterSaveResult.Item item = args == null ? null : (CharacterSaveResult.Item) args.getSerializable(BUNDLE_ITEM);
        if (item != null) {
            showRow(binding.identityLl, binding.identityTv, item.getIdentity());
            showRow(binding.otherSettingLl, binding.otherSettingTv, item.getOtherSetting());
        }
        // The refer-celebrity row is hidden whatever the item holds.
        binding.referCelebrityLl.setVisibility(View.GONE);
        binding.confirmTv.setOnClickListener(v -> {
            answer(true);
            EventTrackAgent.onClick(v);
        });
        binding.changeTv.setOnClickListener(v -> {
            answer(false);
            EventTrackAgent.onClick(v);
        });
    }

    /**
     * A null or empty value hides the whole row, label included. For identity "" and otherSetting
     * "x", the identity row is GONE and the other row shows "x".
     */
    private static void showRow(LinearLayout row, TextView text, String value) {
        if (TextUtils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            text.setText(value);
        }
    }

    private void answer(boolean confirmed) {
        // The dialog is dismissed before the callback runs, so it is already closing when the
        // caller reacts. With no callback set, a tap only closes it.
        dismiss();
        if (mConfirmInvoke != null) {
            mConfirmInvoke.invoke(confirmed);
        }
    }
}
