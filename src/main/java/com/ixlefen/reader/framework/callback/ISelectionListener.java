package com.ixlefen.reader.framework.callback;

/** Told by the selection controller when the mark lines it drew changed and the pages must be redrawn. */
public interface ISelectionListener {
    void refreshView();
}
