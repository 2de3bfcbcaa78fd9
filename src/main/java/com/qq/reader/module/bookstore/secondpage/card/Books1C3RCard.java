/*
 * Shows three books in a vertical card from a server list that must hold at least three entries,
 * optionally choosing which books at random. parseData fills the items and may draw random
 * indexes. attachView shows either the random picks or the first items, binds the three views,
 * records the discount state and reports exposures. refresh draws a new random pick and rebinds.
 * openMoreUrl temporarily adds a category type to the more-link when the shown books pass the
 * discount check. randomIndexes, mDispaly and hasDiscount carry state between these calls.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.util.DiscountUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍列表卡片1c3r
 */
public class Books1C3RCard extends SecondPageBaseCard {

    public Books1C3RCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
        // 42 is the card's default category type; getItemCategoryType returns 66 instead for books
        // that have both prices.
        setCategoryType(42);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    protected int getDisplayCount() {
        return 3;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.card_title;
    }

    private void statBidExposure(final String bid , final int showIndex){
        statItemExposure("bid", bid, showIndex);
    }

    /**
     * 根据每一本书是否有价格获取不同的 CategoryType
     */
    private int getItemCategoryType(BookItem bookItem){
        // A null item or a missing price falls back to the card type. For example, original price
        // "30" with an empty discount price yields 42, and only two non-empty prices yield 66.
        if(bookItem == null){
            return getCategoryType();
        }
        if(!TextUtils.isEmpty(bookItem.getOriginalPrice()) && !TextUtils.isEmpty(bookItem.getDiscountPrice())){
            return 66;
        }
        return getCategoryType();
    }

    /**
     * Set in attachView from the books actually shown and read by openMoreUrl, so it reflects the
     * last bind.
     */
    private boolean hasDiscount;
    private boolean isDiscountShown() {
        return hasDiscount;
    }
    
    private void bindSingleBookItem(@NonNull final SingleBookItemView view, @NonNull final BookItem bookItem , final int showIndex) {

        // The single card-level divider is set on every bind, so after a full pass it ends up
        // visible; with only one book it stays GONE.
        ViewHolder.findCachedView(getCardRootView(), R.id.id_card_divider).setVisibility(showIndex > 0 ? View.VISIBLE : View.GONE);
        view.setVisibility(View.VISIBLE);
        view.setViewData(new SingleBookModelByBookItemAdapter().buildModel(bookItem, getItemCategoryType(bookItem) ,getBookCoverType(), true));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click statistic is sent first; the item's own click handling is skipped when
                // there is no event listener.
                statItemClick("bid", String.valueOf(bookItem.getBookId()), showIndex);
                if (getEvnetListener() != null) {
                    bookItem.handleClick(getEvnetListener());
                }
                EventTrackAgent.onClick(v);
            }
        });
    }
    
    /**
     * An empty list leaves randomIndexes unchanged. mDispaly is lowered to the list size and never
     * raised again; for example, 2 items with mDispaly 3 set it to 2. The last getRandomListIndex
     * argument is true only when a resort is requested and isExpired() is true.
     */
    protected void chooseRandomItems(boolean needResort) {
        int size = getItemList().size();
        if (size == 0) {
            return;
        }
        if(size < mDispaly){
            mDispaly = size;
        }
        if(needResort && isExpired()){
            randomIndexes = getRandomListIndex(mDispaly , size , true);
        }else{
            randomIndexes = getRandomListIndex(mDispaly , size , false);
        }
    }

    private int[] randomIndexes;

    /**
     * Checks only the first mDispaly entries against the current list size, so the array must hold
     * at least mDispaly values.
     */
    private boolean randomIndexesFitList() {
        if (randomIndexes == null) {
            return false;
        }
        for (int i = 0; i < mDispaly; i++) {
            if (randomIndexes[i] >= getItemList().size()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachView() {
        // Column exposure is reported even when there are no items to show.
        statColumnExposure();
        if(getItemList().size() > 0) {
            bindTitleInfo();
            bindMoreAction();
            
            List<BookItem> singleBookList = new ArrayList<>();
            // The random indexes are used only when their first mDispaly positions lie inside the
            // current list; otherwise the first items are shown in order.
            if(randomIndexesFitList()){
                for(int i = 0 ; i < mDispaly ; i++){
                    singleBookList.add((BookItem) getItemList().get(randomIndexes[i]));
                }
            }else{
                for(int i = 0 ; i < mDispaly && i < getItemList().size(); i++){
                    singleBookList.add((BookItem) getItemList().get(i));
                }
            }
            
            // The discount flag depends only on the books chosen for display, not on the whole
            // list.
            hasDiscount = DiscountUtil.allItemsValid(singleBookList);
            List<SingleBookItemView> bookItemViews = new ArrayList<>();
            bookItemViews.add((SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content1));
            bookItemViews.add((SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content2));
            bookItemViews.add((SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content3));
            
            // Views without a book are hidden; for example, two chosen books leave the third view
            // GONE.
            for(int index = 0 ; index < bookItemViews.size() ; index ++){
                if(index < singleBookList.size()){
                    SingleBookItemView itemView = bookItemViews.get(index);
                    BookItem singleItem = singleBookList.get(index);
                    bindSingleBookItem(itemView , singleItem ,index);
                }else{
                    bookItemViews.get(index).setVisibility(View.GONE);
                }
            }
            
            for (int index = 0; index < singleBookList.size(); index++) {
                statBidExposure(singleBookList.get(index).getBookId() + "", index);
            }
        }
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        // The base class parses first; then this card's items are cleared so they are rebuilt from
        // "list".
        super.parseData(jsonObject);
        Logger.d("Books1C3RCard", "parseData " + jsonObject.toString());
        getItemList().clear();
        JSONArray items = jsonObject.optJSONArray("list");
        if (items != null) {
            int length = items.length();
            // With fewer than three entries, no items are added and false is returned, leaving the
            // item list empty. getJSONObject throws for a non-object entry, and that exception
            // propagates out of parseData.
            if (length >= 3) {
                JSONObject itemJson = null;
                BookItem bookItem = null;
                for (int index = 0; index < length; index++) {
                    itemJson = items.getJSONObject(index);
                    bookItem = new BookItem();
                    bookItem.parseData(itemJson);
                    addItem(bookItem);
                }
                boolean fromCache = jsonObject.optBoolean("data_from_cache", false);
                Bundle args = getBindPage().getArguments();
                if(args != null){
                    // The random pick is skipped when the page arguments mark fixed book ids or
                    // the data came from cache; a page without arguments always draws one.
                    if(!args.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS" , false) && !fromCache){
                        chooseRandomItems(true);
                    }
                }else {
                    chooseRandomItems(true);
                }
                
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        // Refresh always draws a fresh random pick, so the swap shows other books.
        chooseRandomItems(false);
        // The earlier call only clamps mDispaly to the list size; the indexes are then drawn again
        // with the resort flag set.
        if (getItemList().size() > 0) {
            randomIndexes = getRandomListIndex(mDispaly, getItemList().size(), true);
        }
        if(getCardRootView() != null) {
            attachView();
        }
    }

    @Override
    protected void openMoreUrl() {
        // qurl is saved and restored after the base call, so the category type is not appended
        // again on each open.
        final String baseQurl = qurl;
        if (isDiscountShown()) {
            qurl = DiscountUtil.appendCateType(qurl);
        }
        super.openMoreUrl();
        qurl = baseQurl;
    }

}
