/*
 * A page with no server request: buildRequestUrl returns an empty string, and its data comes from
 * the LoadExistNativeDataTask that createDataTask creates with the application context. It is
 * shown in NativePageFragment, and its JSON handling adds nothing to the base class.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.readertask.protocol.LoadExistNativeDataTask;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class NativeServerPageOfBaseSelfPage extends NativeCommonServerPage {
    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragment.class;
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return new LoadExistNativeDataTask(ReaderApplication.getApplicationImp().getApplicationContext(), this);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return "";
    }

    @Override
    protected void parseExtraData(JSONObject jSONObject, JSONObject jSONObject2) {
    }

    /**
     * The base page receives a null bundle, so this page starts without arguments.
     */
    protected NativeServerPageOfBaseSelfPage() {
        super(null);
    }
}
