package com.ixlefen.skinengine;

/** Marks a view that follows the reading theme (day, night and paper colours). */
public interface IThemeAble {
}
