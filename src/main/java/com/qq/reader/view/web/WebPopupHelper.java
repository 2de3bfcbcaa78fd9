package com.qq.reader.view.web;

/**
 * Helps a screen show web pages in a popup over itself.
 */
public class WebPopupHelper {
}
