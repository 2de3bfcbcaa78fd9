/*
 * Card that plays a danmaku stream inside its layout's danmakuParent frame. parseData fills a list
 * of fixed comment items, and attachView places a single CardDanmakuContainer, created on first
 * attach and reused afterwards, into the frame, loads the items and starts playback. The container
 * never frees its bitmaps on detach or release here, because the card owns the bitmap map and
 * keeps it across reattachments.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.danmaku.data.DanmakuData;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DanmakuCard extends BaseCard implements CardDanmakuContainer.DanmakuListener {


    public DanmakuCard(NativeBasePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    private List<DanmakuData> danmakus = new ArrayList<>();
    private CardDanmakuContainer danmakuContainer;
    private FrameLayout parentLayout;

    /**
     * Shared with the container through getBitmakCache; it lives as long as the card, so rendered
     * bitmaps survive container restarts.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // The JSON input is not read; each call appends 100 generated type-1 items, and nothing
        // clears the list, so repeated parsing grows it.
        for (int i = 0; i < 100; i++) {
            DanmakuCommentItem danmakuCommentItem = new DanmakuCommentItem();
            danmakuCommentItem.setContent("我是弹幕,我是弹幕 " + i);
            danmakuCommentItem.setType(1);
            danmakus.add(danmakuCommentItem);
        }
        return true;
    }

    @Override
    public void attachView() {
        parentLayout = (FrameLayout) ViewFinder.find(getCardRootView(), R.id.danmakuParent);
        // A reused container is stopped first, keeping its bitmaps, before being detached from the
        // old parent and added again.
        if (danmakuContainer != null) {
            danmakuContainer.release(false);
        }
        parentLayout.removeAllViews();
        if (danmakuContainer == null) {
            danmakuContainer = new CardDanmakuContainer(getEvnetListener().getFromActivity(), false) {
                @Override
                protected Map<String, Bitmap> getBitmakCache() {
                    return bitmapCache;
                }
            };
        }
        parentLayout.addView(danmakuContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Items are loaded before the listener is set and before start, so playback begins only
        // once the container has its data and this card as listener.
        danmakuContainer.addDanmakus(danmakus, true);
        danmakuContainer.setDanmakuListener(this);
        danmakuContainer.start();
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        // Only stops playback; the bitmap cache is left in place because release is called with
        // false.
        if (danmakuContainer != null) {
            danmakuContainer.release(false);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.danmaku_card_layout;
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onRecycled(DanmakuData data) {

    }

    @Override
    public void onTapped(DanmakuData data) {

    }
}
