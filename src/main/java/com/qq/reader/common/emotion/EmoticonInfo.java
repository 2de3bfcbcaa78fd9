package com.qq.reader.common.emotion;

/**
 * One emoticon: its code as it stands in text ("[name]"), the drawable that shows it, and an
 * action for panel cells that are no emoticon ("delete").
 */
public class EmoticonInfo {
    public String text;
    public String code;
    public int resId;
    public String action;
}
