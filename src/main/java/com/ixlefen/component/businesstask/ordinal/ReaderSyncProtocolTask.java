package com.ixlefen.component.businesstask.ordinal;

/**
 * A protocol request whose caller waits for the answer instead of hearing it through a listener;
 * it carries the same headers, body and method as any protocol task.
 */
public class ReaderSyncProtocolTask extends ReaderProtocolTask {
    public ReaderSyncProtocolTask() {
        super();
    }
}
