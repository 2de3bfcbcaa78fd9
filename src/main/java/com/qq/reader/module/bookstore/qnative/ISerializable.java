package com.qq.reader.module.bookstore.qnative;

import java.io.OutputStream;

/**
 * Something that writes itself to a stream (the page cache).
 */
public interface ISerializable {
    void serialize(OutputStream out);
}
