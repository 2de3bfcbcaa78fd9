package com.ixlefen.skinengine;

/**
 * Marks a view whose colours follow the current theme, applied by the view itself.
 */
public interface IThemeAble {
}
