/*
 * Builds a book-store card that shows one featured book above up to four horizontal book slots,
 * filled from the server "bookList" array. parseData turns each entry into a FreeItem, and refresh
 * builds the itemIndexes order from the item count. attachView reads that order: element 0 goes to
 * the top book and elements 1 to 4 go to the slots. Each bound book reports an exposure, and a tap
 * records a click, opens the book detail page and logs a card-click event.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedEditorRecommend4GirlCard extends BaseCard {

    /**
     * Display order built by refresh, one entry per item; it must be set before attachView binds,
     * since both bind methods read it and the top book takes element 0.
     */
    private int[] itemIndexes;
    /**
     * Ids of the four horizontal slots, so at most four books appear below the top one whatever
     * the list size.
     */
    private int[] bookViewIds = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3, R.id.layout_book_4};

    public FeedEditorRecommend4GirlCard(NativeBasePage page, String cardId) {
        super(page, cardId);
    }

    private void bindBookList(List<Item> items) {
        int index = 0;
        // Stops one short of the list size because the first index belongs to the top book; with 6
        // items this binds itemIndexes[1..4], with 3 items only two slots, and slots not bound
        // here are never made visible by this code.
        while (items != null && index < items.size() - 1 && index < bookViewIds.length) {
            FeedHor4BookItemView top = ViewHolder.findCachedView(getCardRootView(), bookViewIds[index]);
            // Slot positions are 1-based because position 0 is the top book in click and exposure
            // stats.
            bindHorBookItem(top, items.get(itemIndexes[index + 1]), index + 1);
            index++;
        }
    }

    private void bindTopSingleBook(List<Item> items) {
        final SingleBookItemView top = ViewHolder.findCachedView(getCardRootView(), R.id.layout_top_single_book);
        if (items != null && items.size() > 0) {
            // The cast holds because parseData only adds FreeItem entries.
            final FreeItem freeItem = (FreeItem) items.get(itemIndexes[0]);
            top.setViewData(new SingleBookModelByBookItemAdapter().buildModelWithCover(freeItem, getCategoryType(), getBookCoverType()));
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToBookDetail(freeItem, 0);
                    EventTrackAgent.onClick(view);
                }
            });
            // Exposure is recorded at bind time, so each attachView reports it again.
            statItemExposure("bid", String.valueOf(freeItem.getBookId()), 0);
        }
    }

    private void bindHorBookItem(FeedHor4BookItemView view, Item item, final int position) {
        final FreeItem freeItem = (FreeItem) item;
        view.setViewData(new HorSlotBookModelByFreeItemAdapter().buildSlotModelWithoutFlag(freeItem, 2, 1, getBookCoverType()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBookDetail(freeItem, position);
                EventTrackAgent.onClick(v);
            }
        });
        statItemExposure("bid", String.valueOf(freeItem.getBookId()), position);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Records the item click first, then opens the detail page with the book id and the item's
     * stat params, then logs the card-click event under this card's id.
     */
    private void jumpToBookDetail(@NonNull FreeItem freeItem, int position) {
        statItemClick("bid", String.valueOf(freeItem.getBookId()), position);
        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(),
                String.valueOf(freeItem.getBookId()), freeItem.mStatParamString, null, null);
        reportCardClicked();
    }

    /**
     * The event name carries the card id, so card id 12 gives event_shown_12.
     */
    private void reportCardShown() {
        RDM.stat("event_shown_" + getCardId(), null, ReaderApplication.getApplicationImp());
    }

    private void bindCardTitle() {
        final UnifyCardTitle titleView = ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        //服务下发的Title为空是则逻辑上表示不需要显示标题
        if (TextUtils.isEmpty(mShowTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTitle(mServerTitle);
            titleView.setSubTitle(mPromotionName);
        }
        //服务器控制更多为空时，则无法点击
        if (mMoreAction != null && getItemList().size() > mDispaly) {
            titleView.setRightPartVisibility(View.VISIBLE);
            titleView.setRightText(mMoreAction.text);
        } else {
            titleView.setRightPartVisibility(View.GONE);
        }
        titleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the more action's extras with the target page name, this card's column and
                // its title before executing it; if the extras are null the action runs without
                // them.
                Bundle bundle = mMoreAction.getActionParams().getExtras();
                if (bundle != null) {
                    bundle.putString("KEY_JUMP_PAGENAME", "pn_thirdpage");
                    bundle.putString("KEY_JUMP_PAGEDID", mCardStatInfo.getColumn());
                    bundle.putString("LOCAL_STORE_IN_TITLE", mShowTitle);
                }
                mMoreAction.doExecute(getEvnetListener());
                statItemClick(titleView.getRightTextValue(), "", "", -1);
                EventTrackAgent.onClick(v);

            }
        });
    }


    private void reportCardClicked() {
        RDM.stat("event_clicked_" + getCardId(), null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void analysisStatData(JSONObject dataJSON) {
        // A missing cid gives a null column id rather than an empty string.
        mCardStatInfo = new CardStatInfo(dataJSON.optString("cid", null));
    }

    @Override
    public void attachView() {
        List<Item> itemList = getItemList();
        if (itemList == null) {
            return;
        }
        // Title, books and both shown reports run only when the list reaches mDispaly items.
        if (itemList.size() >= mDispaly) {
            bindCardTitle();
            bindTopSingleBook(itemList);
            bindBookList(itemList);
            reportCardShown();
            statColumnExposure();
        } else {
            //Card个数少于mDispaly，则不显示
            getCardRootView().setVisibility(View.GONE);
        }
    }

    @Override protected boolean parseData(JSONObject jsonObject) throws Exception {
        mServerTitle = jsonObject.optString("title");
        mPromotionName = jsonObject.optString("pushName");
        setColumnId(jsonObject.optString("cid"));
        List<Item> mItems = getItemList();
        // Clears the existing list so that parsing again does not stack books from an older
        // response on top of the new ones.
        if (mItems != null) {
            mItems.clear();
        } else {
            mItems = new ArrayList<>();
        }
        JSONArray newCards = jsonObject.optJSONArray("bookList");
        // A missing bookList adds nothing, leaving the list empty.
        for (int i = 0; newCards != null && i < newCards.length(); i++) {
            FreeItem freeItem = new FreeItem();
            freeItem.parseData(newCards.optJSONObject(i));
            addItem(freeItem);
        }
        // Reports success only when enough books arrived to fill the card's display count.
        return mItems.size() >= mDispaly;
    }

    @Override public void refresh() {
        // Treats a null list as zero items.
        int itemSize = getItemList() != null ? getItemList().size(): 0;
        itemIndexes = getRandomListIndex(itemSize, itemSize, false);
    }

    @Override public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_1_plus_hor_4_book;
    }

}
