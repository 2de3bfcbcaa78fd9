package com.qq.reader.component.download.task;

import java.util.ArrayList;

/**
 * Tasks of one module type.
 */
public class TaskList extends ArrayList<Task> {
    private static final long serialVersionUID = 1L;
}
