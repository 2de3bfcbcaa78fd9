package com.qq.reader.common.route.task;

import com.qq.reader.common.task.callback.NextTask;

/**
 * A jump to a page (a url or screen) held back as a next task, to be executed once the screen is
 * free to leave (e.g. after the add-to-shelf dialog).
 */
public abstract class UrlJumpTask implements NextTask {
}
