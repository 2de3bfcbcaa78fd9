package com.qq.reader.common.utils;

import com.qq.reader.common.define.Constant;

import java.io.File;

/**
 * The decoration plugin: its resources are ready once they are unpacked into Constant.decorationDir.
 */
public class DecoUtils {

    public static boolean isPluginReady() {
        File[] files = new File(Constant.decorationDir).listFiles();
        return files != null && files.length > 0;
    }
}
