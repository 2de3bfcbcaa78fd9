package com.xx.reader.monitor.ubt;

public class FloatPermissionManager {
    /**
     * Result of a permission prompt: true means the user agreed to continue.
     */
    interface OnConfirmResult {
        void onConfirmed(boolean hasConfirmed);
    }
}
