package com.qq.reader.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.StatisticsBinder;

/** Dialog fragment whose content view is a statistics page described by its collect(). */
public class BaseUbtDialogFragment extends BaseDialogFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsBinder.bindPageStatistical(view, this);
    }
}
