package com.ixlefen.component.businesstask.ordinal;

/** A protocol task whose answer is JSON text. */
public class ReaderProtocolJSONTask extends ReaderProtocolTask {
    public ReaderProtocolJSONTask() {
    }

    public ReaderProtocolJSONTask(NetTaskListener listener) {
        super(listener);
    }
}
