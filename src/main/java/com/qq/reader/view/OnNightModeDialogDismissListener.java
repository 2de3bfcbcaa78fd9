/*
 * A dismiss listener that first hides the night-mode mask without animation, using the util a
 * subclass supplies, then forwards the dismiss to the wrapped listener. Either step is skipped
 * when its object is null.
 */
package com.qq.reader.view;

import android.content.DialogInterface;

import com.qq.reader.common.utils.NightModeUtil;

public abstract class OnNightModeDialogDismissListener implements DialogInterface.OnDismissListener {

    private DialogInterface.OnDismissListener listener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        NightModeUtil nightModeUtil = getNightModeUtil();
        if(nightModeUtil != null){
            nightModeUtil.hideMaskWithoutAnimation();
        }
        if(listener != null){
            listener.onDismiss(dialog);
        }
    }

    public abstract NightModeUtil getNightModeUtil();
}
