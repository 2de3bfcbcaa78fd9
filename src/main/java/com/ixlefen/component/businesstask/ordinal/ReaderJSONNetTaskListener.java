package com.ixlefen.component.businesstask.ordinal;

/** Listener of a {@link ReaderProtocolJSONTask}: the data handed over is the JSON text. */
public interface ReaderJSONNetTaskListener extends NetTaskListener {
}
