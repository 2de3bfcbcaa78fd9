package com.qq.reader.common.dialog;

/**
 * The reading page's guide (first-use hints) dialog; the page keeps a field of it and calls
 * nothing on it yet.
 */
public final class GuideDialog {
}
