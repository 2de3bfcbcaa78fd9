package com.xx.pay.youngermode;

/**
 * Result of the younger-mode check before a charge (0 passed, 1 refused by the guardian check).
 */
public interface IReturnYoungerModeCallback {
    void onResult(int type);
}
