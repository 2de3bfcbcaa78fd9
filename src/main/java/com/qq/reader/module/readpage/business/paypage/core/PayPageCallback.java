package com.qq.reader.module.readpage.business.paypage.core;

/**
 * The pay page's callback to the page that draws it. The reader screen imports it; no member of it is called
 * yet.
 */
public interface PayPageCallback {
}
