/*
 * Supplies fixed archive and unzip paths under Constant.downloadDir to the base loader.
 */
package com.qq.reader.common.rn.so;

import android.content.Context;

import com.xx.reader.common.Constant;

public class ReactNativeLibLoader extends BaseSoLibLoader {

    @Override
    public String getZipPath() {
        return Constant.downloadDir + "xxreader_2.3.15.888_androidrn_so.zip";
    }

    @Override
    public String getUnzipDir() {
        return Constant.downloadDir + "/rn/unzip/";
    }

    @Override
    @Deprecated
    public boolean inject(Context context) {
        // Skips the base injection and always reports success.
        return true;// do nothing
    }
}
