package com.qq.reader.utils.helper;

/**
 * Helps the older read page with work that is not about showing pages.
 */
public class ReaderPageHelper {
}
