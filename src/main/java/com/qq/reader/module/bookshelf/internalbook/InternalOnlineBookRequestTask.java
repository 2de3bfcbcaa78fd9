/*
 * Requests new-user recommendation data for scene 0 from the server, with the task's automatic
 * failure retry count reset at construction.
 */
package com.qq.reader.module.bookshelf.internalbook;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 拉取内置书配置信息Task
 */
public class InternalOnlineBookRequestTask extends ReaderProtocolJSONTask{

    InternalOnlineBookRequestTask(){
        mUrl = AppUrlConfig.SERVER_URL + "select/getNewUserRecommendData?recSence=0";
        this.resetFaiedAutoTryedTime();


    }



}
