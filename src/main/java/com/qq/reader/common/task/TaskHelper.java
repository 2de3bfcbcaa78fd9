package com.qq.reader.common.task;

/**
 * The kinds of next task the reading screens hand around.
 */
public final class TaskHelper {

    private TaskHelper() {
    }

    /** A page jump to run after the add-to-shelf dialog, or at once when none is shown. */
    public abstract static class UrlJumpTask extends com.qq.reader.common.route.task.UrlJumpTask {
    }
}
