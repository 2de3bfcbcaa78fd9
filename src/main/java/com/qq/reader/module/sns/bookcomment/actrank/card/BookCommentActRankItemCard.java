/*
 * Renders one entry of a book-review activity ranking below the top three. parseData wraps the
 * entry's JSON in a BookInfo. attachView then copies its title, author, formatted rank value,
 * fixed heat label, optional title badge and cover into the cached views of the item layout. Taps
 * on the card or its cover mask both go to one no-double-click listener, which records a
 * statistics event carrying the activity id of the bound ranking page.
 */
package com.qq.reader.module.sns.bookcomment.actrank.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.actrank.page.NativeServerBookCommentActRankListPage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Discription:书评活动排行item卡片
 */
public class BookCommentActRankItemCard extends BaseCard {
    /**
     * Parsed entry; stays null until parseData receives a non-null object, and while it is null
     * both attachView and the click listener do nothing.
     */
    private BookInfo bookInfo;

    public BookCommentActRankItemCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Picks the cover source by content type: cType 9 goes to Utility, and any other value,
     * including the default 0 when "ctype" is absent, goes to UniteCover. Returns an empty string
     * when nothing has been parsed.
     */
    private String getCoverUrl() {
        if (bookInfo == null){
            return "";
        }
        if (bookInfo.cType == 9) {
            return Utility.getCoverUrl(bookInfo.bookId);
        } else {
            return UniteCover.getCoverUrl(bookInfo.bookId);
        }
    }

    @Override
    public void attachView() {
        if (bookInfo != null) {
            ImageView img_icon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_icon);
            TextView tv_book_name = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_book_name);
            TextView tv_author_name = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_author_name);
            TextView tv_amount = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_amount);
            TextView tv_index = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_index);
            TextView tv_amount_unit = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_amount_unit);
            ImageView img_icon_mask = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_icon_mask);
            ImageView mDanIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.mDan_icon);

            // Shows the position on the page plus three, padded to at least two digits, so index 1
            // displays "04" and index 12 displays "15"; the offset of three matches the three
            // books held by the top card.
            tv_index.setText(String.format(Locale.getDefault(), "%02d", getIndexOnPage() + 3));
            tv_book_name.setText(bookInfo.title);
            tv_author_name.setText(bookInfo.author);
            tv_amount.setText(StringFormatUtil.formatAmount(bookInfo.rank));
            tv_amount_unit.setText(bookInfo.heatLabel);
            // The badge icon is hidden when grandingUrl is empty; optString yields an empty string
            // for a missing key, so entries without a badge take this branch.
            if (TextUtils.isEmpty(bookInfo.grandingUrl)){
                mDanIcon.setVisibility(View.GONE);
            } else{
                mDanIcon.setVisibility(View.VISIBLE);
                YWImageLoader.displayImageWithConfig(mDanIcon, bookInfo.grandingUrl, YWImageOptionUtil.getInstance().translucentPlaceholderConfig());
            }
            YWImageLoader.displayImageWithConfig(img_icon, getCoverUrl(), YWImageOptionUtil.getInstance()
                    .defaultConfig());
            // Mask and root view share the same listener instance, so a tap on either target
            // reports the same event.
            img_icon_mask.setOnClickListener(clickListener);
            getCardRootView().setOnClickListener(clickListener);
        }
    }

    /**
     * Entry model read from one ranking JSON object; missing numeric fields become 0 and missing
     * strings become empty.
     */
    private class BookInfo extends Item {
        String title; //书名
        String author;  //作者
        long bookId;  //书id
        long rank; //排行值
        String heatLabel; //排行值单位
        String grandingText; //头衔
        String grandingUrl; //头衔icon
        int cType;  //标识类型

        @Override
        public void parseData(JSONObject jsonData) {
            title = jsonData.optString("title");
            author = jsonData.optString("author");
            bookId = jsonData.optLong("bid");
            rank = jsonData.optLong("rank");
            grandingText = jsonData.optString("granding");
            // The unit label is fixed here rather than read from the JSON.
            heatLabel = "热度";
            grandingUrl = jsonData.optString("grandingUrl");
            cType = jsonData.optInt("ctype",0);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // A null object returns false and keeps any earlier bookInfo; otherwise a fresh BookInfo
        // replaces it.
        if (jsonData != null) {
            bookInfo = new BookInfo();
            bookInfo.parseData(jsonData);
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.liverank_book_item_layout;
    }

    /**
     * Created together with the card, so every attachView call attaches the same instance.
     */
    private INoDoubleOnClickListener clickListener = new INoDoubleOnClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (bookInfo != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("actionid", getActionId());
                RDM.stat("event_Z189", map, ReaderApplication.getApplicationImp());
            }
        }
    };

    /**
     * Activity id of the bound page, or null when the card is not on a
     * NativeServerBookCommentActRankListPage; that page sets the id from the response's "cid" in
     * applyJson, so it is null before data arrives.
     */
    private String getActionId(){
        NativeBasePage bindPage = getBindPage();
        if (bindPage != null && bindPage instanceof NativeServerBookCommentActRankListPage){
            return ((NativeServerBookCommentActRankListPage)bindPage).getActivityId();
        }
        return null;
    }
}
