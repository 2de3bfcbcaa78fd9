/*
 * Plain holder pairing a text string with an int length; nothing ties the two together.
 */
package com.ixlefen.reader.framework.selection;

/**
 * 获取选区内容的方法参数
 *
 */
public class SelectionContent {
    public String text;
    public int length;
}
