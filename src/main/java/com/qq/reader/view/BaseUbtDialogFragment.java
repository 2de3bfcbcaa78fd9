package com.qq.reader.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.StatisticsBinder;

/** Dialog fragment whose content view is a statistics page described by its collect(). */
public class BaseUbtDialogFragment extends BaseDialogFragment {
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener onDialogDismissListener;

    public void setOnDialogDismissListener(OnDismissListener listener) {
        onDialogDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsBinder.bindPageStatistical(view, this);
    }
}
