/*
 * Base for the message-center view models. It holds the page number that list subclasses move in
 * their load methods and a count LiveData handed out to callers. It also sends two POST requests
 * to the message-center delete URL: one with a list of ids as the body, one with an action
 * appended as a path segment.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qq.reader.pageframe.BasePageFrameViewModel;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.utils.XXNetworkTask;
import com.xx.reader.utils.XXResponseBody;
import com.ixlefen.reader.zebra.ZebraLiveData;

import java.util.ArrayList;

public class XXBaseMyMsgViewModel extends BasePageFrameViewModel {

    protected int pageNo = 0;

    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>();

    public LiveData<XXResponseBody<Object>> submitMessageIds(ArrayList<String> ids) {
        return new XXNetworkTask<>(ServerUrl.MsgCenter.deleteUrl, "POST", ids, Object.class).execute();
    }

    public LiveData<XXResponseBody<Object>> postMessageAction(String action) {
        return new XXNetworkTask<>(ServerUrl.MsgCenter.deleteUrl + "/" + action, "POST", Object.class).execute();
    }

    public MutableLiveData<Integer> getCountLiveData() {
        return countLiveData;
    }

    /**
     * 页码减一
     */
    public void decrementPageNo() {
        // Steps back one page, e.g. from 3 to 2, so the next load-more asks for page 3 again.
        pageNo--;
    }

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle signalBundle) {
        return null;
    }
}
