/*
 * Callback interface that hands back one integer result through onResult.
 */
package com.qq.reader.utils;

public interface IReturnYoungerModeCallback {
    public void onResult(int result);

}
