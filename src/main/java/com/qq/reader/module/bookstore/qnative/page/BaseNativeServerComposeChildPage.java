/*
 * Base type for the child half of a compose page pair. It seals copyDataFrom as a no-op and
 * addMore as the inherited merge, so a subclass cannot change how a child takes data from another
 * page.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

public abstract class BaseNativeServerComposeChildPage extends NativeCommonServerPage {
    public BaseNativeServerComposeChildPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public final void copyDataFrom(NativeServerPage other, boolean isMerge) {
    }

    @Override
    public final boolean addMore(IAddMoreAble other) {
        return super.addMore(other);
    }
}
