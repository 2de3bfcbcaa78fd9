/*
 * Loads the paged comment-reply list and turns each reply into a row of type 1, with one marker
 * row after the first latestPosition rows. The page follows the load signal: 2 moves forward, 0
 * restarts at page 1, and 1 restarts and also clears the marker state; other values reload the
 * current page. buildItems carries its counters over every page, so the marker is placed by
 * position counted from the first page loaded.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgCenterInteractResponse;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgCommentResp;
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgLatestViewItem;
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgReplyViewItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

import java.util.ArrayList;
import java.util.List;

public class XXMyMsgReplyViewModel extends XXBaseMyMsgViewModel {

    /**
     * Count of rows before the marker; with 0, every row gets true and no marker is added.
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
            loadedIndex = 0;
            loadedCount = 0;
            latestPosition = 0;
        }
        return Zebra.with(XXMsgCommentResp.class).url(ServerUrl.MsgCenter.commentUrl + "?pageSize=10&page=" + pageNo).itemBuilder(this::buildItems).load(signalType);
    }

    private List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildItems(XXMsgCommentResp resp) {
        if (resp == null || resp.getData() == null) {
            return new ArrayList<>();
        }

        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> items = new ArrayList<>();
        // The list total is raised before the loop. So a marker position equal to everything
        // loaded so far, e.g. 10 after one full page of 10, gives all rows true and no marker.
        // Below that total, the row at latestPosition gets false and the marker follows it.
        loadedCount += resp.getData().getCommentMessageList().size();
        for (XXMsgCenterInteractResponse data : resp.getData().getCommentMessageList()) {
            if (data == null) {
                continue;
            }
            if (latestPosition == loadedCount || loadedIndex + 1 != latestPosition) {
                items.add(new XXMyMsgReplyViewItem(data, 1, true));
            } else {
                items.add(new XXMyMsgReplyViewItem(data, 1, false));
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
