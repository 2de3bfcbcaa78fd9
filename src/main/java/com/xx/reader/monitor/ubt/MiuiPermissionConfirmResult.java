/*
 * Handles the user's choice on Xiaomi devices. A confirmation calls MiuiUtils.applyPermission with
 * the stored context; a refusal is only logged at error level.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.util.Log;

import com.ixlefen.baseutil.rom.MiuiUtils;

class MiuiPermissionConfirmResult implements FloatPermissionManager.OnConfirmResult {
    /**
     * FloatPermissionManager assigns this before the dialog appears.
     */
    Context context;

    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            MiuiUtils.applyPermission(context);
        }else {
            Log.e("FloatPermissionManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
        }
    }
}
