/*
 * Shows one book with tags in a feed card. parseData fills a single reused TagBookItem from JSON,
 * and attachView turns that item into a SingleBookModel, binds it to the cached book view and
 * wires the click. The model gets the item's tag text as extra info, its tag list, and its cid as
 * stat id. A click opens the book detail page for the item's id and then reports the click for
 * tracking. The decoration adds equal side margin and padding on a gray background.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemWithTagDefaultView;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.TagBookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.UIElementIdentify;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedWindVaneSingleBookWithTagCard extends FeedWindVaneBaseCard {
    /**
     * One instance is kept for the card's life, and each parseData call fills it again rather than
     * making a new one, so attachView always reads the latest parse.
     */
    private TagBookItem tagBookItem = new TagBookItem();
    private int position;
    private boolean showTag;

    public FeedWindVaneSingleBookWithTagCard(NativeBasePage bindPage, String bindDataType, int position, boolean showTag) {
        super(bindPage, "FeedSingleBookWithTagCard");
        this.position = position;
        this.showTag = showTag;
    }

    /**
     * Opens the detail page with the book id as a string and the item's stat param string. Any
     * exception from the jump is logged and swallowed, so a click does not propagate it into the
     * feed.
     */
    private void openBookDetail(BookItem book) {
        try {
            JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), book.getStatParamString(), null, null);
        } catch (Exception e) {
            Logger.e("GroupOfThreeVerBookItemView", e.getMessage());
        }
    }

    @Override
    public void attachView() {
        SingleBookItemWithTagDefaultView singleBookItemWithTagDefaultView = (SingleBookItemWithTagDefaultView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content1);
        SingleBookModel singleBookModel = new SingleBookModelWithColumnIdByBookItemAdapter().createDefaultCoverModel(tagBookItem, 1, true);
        // These run after the adapter builds the model, so the tag text, tag list and cid replace
        // any extra info, tags or stat id the adapter filled in.
        singleBookModel.setExtraInfo(tagBookItem.buildTagText());
        singleBookModel.setTagItems(tagBookItem.getBookTags());
        singleBookModel.setStatId(tagBookItem.getCid());
        singleBookItemWithTagDefaultView.setViewData(singleBookModel);
        singleBookItemWithTagDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedWindVaneSingleBookWithTagCard.this.openBookDetail(tagBookItem);
                // Runs after the jump attempt whether or not it threw, since openBookDetail
                // catches its own exceptions.
                EventTrackAgent.onClick(v);
            }
        });
        ViewHolder.findCachedView(getCardRootView(), R.id.single_book_root);
        UIElementIdentify.setViewId(singleBookItemWithTagDefaultView, "singleBookItem");
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(12, 0, 12, 0);
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.padding(12, 0, 12, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        // A null object rejects the card; any other object is accepted even if TagBookItem finds
        // no fields in it.
        if (obj == null) {
            return false;
        }
        tagBookItem.parseData(obj);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_layout_single_book_tag;
    }
}
