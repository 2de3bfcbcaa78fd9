/*
 * A native page type with no request URL and no JSON or copy handling. It only names
 * MessageSecondPageFragment as the fragment to show, and that fragment gets its data from the
 * in-memory notification manager.
 */
package com.qq.reader.module.qmessage.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.qmessage.fragment.MessageSecondPageFragment;

import org.json.JSONObject;

public class MessageSecondUnionPage extends NativeCommonServerPage {
    public MessageSecondUnionPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void applyJson(JSONObject jsonObject) {

    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return null;
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {

    }

    @Override
    public Class getFragmentClass() {
        return MessageSecondPageFragment.class;
    }
}
