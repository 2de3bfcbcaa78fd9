package com.qq.reader.cservice.cloud;

/**
 * Life of a cloud sync action: waiting in the queue, sent, answered.
 */
public enum CloudActionEnum {
    Prepared,
    Started,
    Finished
}
