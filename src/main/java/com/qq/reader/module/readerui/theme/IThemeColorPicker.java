/*
 * Declares an empty interface with no members.
 */
package com.qq.reader.module.readerui.theme;

public interface IThemeColorPicker {

}
