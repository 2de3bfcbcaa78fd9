package com.qq.reader.utils.base;

/**
 * Base helper of the reader's screens.
 */
public class ReaderHelper {
}
