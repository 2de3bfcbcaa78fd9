package com.qq.reader.view;

/** A screen or dialog that shows a loading box with a message (see {@link ProgressUtils}). */
public interface ProgressHost {

    void showPorgress(String message);
}
