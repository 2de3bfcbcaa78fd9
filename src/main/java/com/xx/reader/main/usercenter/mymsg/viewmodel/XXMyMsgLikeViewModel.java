/*
 * Loads the paged like-message list and builds one reply-style row of type 2 per message, with one
 * marker row right after the first latestPosition rows. loadLiveData picks the page from the load
 * signal and hands the URL and buildItems to Zebra. buildItems keeps its counters across pages, so
 * a marker position past the first page is still found when that page arrives. A value given to
 * setLatestPosition applies to pages built after the call.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgCenterInteractResponse;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgLikeResp;
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgLatestViewItem;
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgReplyViewItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

import java.util.ArrayList;
import java.util.List;

public class XXMyMsgLikeViewModel extends XXBaseMyMsgViewModel {

    /**
     * Rows before the marker; 0 places no marker and leaves loadedIndex unchanged.
     */
    private int latestPosition;

    private int loadedIndex = 0;

    private int loadedCount = 0;

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle signalBundle) {
        int signalType = LoadSignal.getSignal(signalBundle);
        if (signalType == 2) {
            pageNo++;
        } else if (signalType == 0) {
            pageNo = 1;
        } else if (signalType == 1) {
            pageNo = 1;
            // Signal 1 also clears the marker counters and position, so counting starts again from
            // the first row.
            loadedIndex = 0;
            loadedCount = 0;
            latestPosition = 0;
        }
        return Zebra.with(XXMsgLikeResp.class).url(ServerUrl.MsgCenter.likeUrl + "?pageSize=10&page=" + pageNo).itemBuilder(this::buildItems).load(signalType);
    }

    private List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildItems(XXMsgLikeResp resp) {
        if (resp == null || resp.getData() == null || resp.getData().getLikeMessageList() == null) {
            return new ArrayList<>();
        }

        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> items = new ArrayList<>();
        // Added before the loop, so the checks use the total including this page. With
        // latestPosition 3 and ten rows, row 3 gets false and the marker follows it. With
        // latestPosition 10 and ten rows, every row gets true and no marker is added.
        loadedCount += resp.getData().getLikeMessageList().size();
        for (XXMsgCenterInteractResponse data : resp.getData().getLikeMessageList()) {
            if (data == null) {
                continue;
            }
            if (latestPosition == loadedCount || loadedIndex + 1 != latestPosition) {
                items.add(new XXMyMsgReplyViewItem(data, 2, true));
            } else {
                items.add(new XXMyMsgReplyViewItem(data, 2, false));
            }
            if (latestPosition > 0) {
                loadedIndex++;
                if (latestPosition != loadedCount && loadedIndex == latestPosition) {
                    XXMyMsgLatestViewItem viewItem = new XXMyMsgLatestViewItem();
                    items.add(viewItem);
                }
            }
        }
        return items;
    }

    public void setLatestPosition(int latestPosition) {
        this.latestPosition = latestPosition;
    }
}
