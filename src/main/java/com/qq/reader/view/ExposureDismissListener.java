package com.qq.reader.view;

import android.content.DialogInterface;

import com.qq.reader.statistics.exposurable.ExposureInfo;

/**
 * A dialog's dismiss listener that also gives the exposure the dialog ends (null: none).
 */
public interface ExposureDismissListener extends DialogInterface.OnDismissListener {
    ExposureInfo getExposureInfo();
}
