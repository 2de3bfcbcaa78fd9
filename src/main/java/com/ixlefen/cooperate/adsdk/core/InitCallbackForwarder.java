/*
 * Passes SDK init results from the InitCallback interface on to InitImp's static notifySuccess and
 * notifyFailure methods.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.InitCallback;

class InitCallbackForwarder implements InitCallback {

    @Override
    public void onSuccess() {
        InitImp.notifySuccess();
    }

    @Override
    public void onError(com.ixlefen.cooperate.adsdk.model.Error error) {
        InitImp.notifyFailure(error);
    }

}
