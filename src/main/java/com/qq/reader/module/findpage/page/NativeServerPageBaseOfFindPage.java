/*
 * A fixed server page for the find page. It reports itself as fixed and makes copyDataFrom a
 * no-op, so card data is never copied over from a newly loaded page instance; addMore and copyFrom
 * defer to the parent.
 */
package com.qq.reader.module.findpage.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

public class NativeServerPageBaseOfFindPage extends NativeFixedServerPage {

    public NativeServerPageBaseOfFindPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void copyDataFrom(NativeServerPage newPageInstance, boolean append) {
    }

    @Override
    public boolean addMore(IAddMoreAble data) {
        return super.addMore(data);
    }

    @Override
    public boolean isFixedPage() {
        return true;
    }

    @Override
    public void copyFrom(NativeBasePage page) {
        super.copyFrom(page);
    }
}
