/*
 * Empty public class with only a no-argument constructor and no members.
 */
package com.qq.reader.font;

public class FontConstant {

    public FontConstant() {
    }
}
