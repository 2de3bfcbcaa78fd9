package com.qq.reader.common.dialog.readpage;

/**
 * A dialog of the reading page waiting to be shown; the page keeps a field of it and calls
 * nothing on it yet.
 */
public final class ReadPageDialog {
}
