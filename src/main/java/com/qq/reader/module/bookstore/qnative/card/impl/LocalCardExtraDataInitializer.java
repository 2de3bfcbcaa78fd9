/*
 * Contract for cards that receive extra setup values from an Android Bundle.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;

public interface LocalCardExtraDataInitializer {
    void initExtraData(Bundle bundle);
}
