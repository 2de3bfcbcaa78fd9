/*
 * Names four read-page ad positions and holds a package-visible app tag.
 */
package com.qq.reader.ad;

/**
 * @description: 广告配置
 * <p>
 */
public class AdConfig {

    public static final String[] positions = new String[]{ "whole", "bottom", "tail", "middle" };
    static String appTag = "qq_reader";
}
