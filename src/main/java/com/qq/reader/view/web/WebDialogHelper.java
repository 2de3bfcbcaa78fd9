package com.qq.reader.view.web;

/**
 * Helps a screen show web pages in a dialog over itself.
 */
public class WebDialogHelper {
}
