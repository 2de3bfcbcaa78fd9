/*
 * Holds the network task for end-page recommendations: EndPageRecommendNetTask passes its listener
 * to ReaderProtocolJSONTask and fixes the request URL when it is constructed.
 */
package com.qq.reader.module.readpage.business.endpage.presenter

import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.NetTaskListener

/**
 * 章末页推荐presenter
 */
class EndPageRecommendPresenter {
    class EndPageRecommendNetTask(id : Long, type : Int, mCallBack: NetTaskListener) :
        ReaderProtocolJSONTask(mCallBack) {

        init {
            mUrl = "https://api.mock.example/mock/197/1/1"
        }
    }
}
