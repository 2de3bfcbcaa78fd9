package com.qq.reader.common.dialog;

/**
 * Controller of the dialogs the reading page queues; the page keeps a field of it and calls
 * nothing on it yet.
 */
public final class DialogController {
}
