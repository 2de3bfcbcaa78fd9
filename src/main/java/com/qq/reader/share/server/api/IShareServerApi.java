/*
 * Share service contract, an ARouter IProvider whose share call takes the activity, the request
 * data and a listener.
 */
package com.qq.reader.share.server.api;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qq.reader.share.ShareListener;

public interface IShareServerApi extends IProvider {

    void share(Activity activity, ShareRequestData data, ShareListener shareListener);
}
