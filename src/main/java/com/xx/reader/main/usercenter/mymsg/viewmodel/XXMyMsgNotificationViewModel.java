/*
 * Loads the paged notice list and maps each message of the response to one notification row. It
 * also holds two flags: a loading flag that starts false, and the visibility of the row that asks
 * to turn notifications on, which starts true and turns false through closeNotificationSwitch.
 * Signal 2 moves to the next page, signals 0 and 1 restart at page 1, and other values reload the
 * current page.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.mymsg.entity.NotificationBean;
import com.xx.reader.main.usercenter.mymsg.entity.NotificationMsg;
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgNotificationViewItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

import java.util.ArrayList;
import java.util.List;

public class XXMyMsgNotificationViewModel extends XXBaseMyMsgViewModel {

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);

    /**
     * Whether the notice list shows its row that asks to turn notifications on
     * (XXMyMsgNotificationSwitchViewItem); false once the user closed it.
     */
    private final MutableLiveData<Boolean> notificationSwitchShown = new MutableLiveData<>(true);

    /** The user closed the row that asks to turn notifications on. */
    public void closeNotificationSwitch() {
        // LiveData.setValue only works on the main thread; calling this from a worker thread
        // throws.
        notificationSwitchShown.setValue(false);
    }

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle signalBundle) {
        int signalType = LoadSignal.getSignal(signalBundle);
        if (signalType == 2) {
            pageNo++;
        } else if (signalType == 0 || signalType == 1) {
            pageNo = 1;
        }
        // The query starts with page and no separator, so noticeUrl itself has to end with its own
        // '?' or '&'.
        return Zebra.with(NotificationBean.class).url(ServerUrl.MsgCenter.noticeUrl + "page=" + pageNo + "&pageSize=10").itemBuilder(this::buildItems).load(signalType);
    }

    private List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildItems(NotificationBean bean) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> items = new ArrayList<>();
        // A missing data block or message list gives an empty page rather than an error.
        if (bean.getData() == null || bean.getData().getMessageList() == null) {
            return items;
        }
        for (NotificationMsg msg : bean.getData().getMessageList()) {
            items.add(new XXMyMsgNotificationViewItem(msg));
        }
        return items;
    }
}
