/*
 * Handles the user's choice on Huawei devices. A confirmation hands off to
 * HuaweiUtils.applyPermission with the stored context; a refusal is only logged at error level.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.util.Log;

import com.ixlefen.baseutil.rom.HuaweiUtils;

class HuaweiPermissionConfirmResult implements FloatPermissionManager.OnConfirmResult {
    /**
     * FloatPermissionManager assigns this before the dialog appears.
     */
    Context context;

    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            HuaweiUtils.applyPermission(context);
        }else {
            Log.e("FloatPermissionManager", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
        }
    }
}
