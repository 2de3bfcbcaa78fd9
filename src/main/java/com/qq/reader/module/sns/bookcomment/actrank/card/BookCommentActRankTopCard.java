/*
 * Renders the first three places of a book-review activity ranking in one card. parseData keeps at
 * most as many entries from the "activitylist" array as there are slots. attachView walks every
 * slot. Filled slots show a cover, title, formatted rank value, optional badge and a click
 * listener that records a statistics event with the page's activity id. Slots beyond the parsed
 * entries become grey placeholders. The six static id arrays are parallel, indexed by slot, and
 * must each hold as many entries as layoutIds.
 */
package com.qq.reader.module.sns.bookcomment.actrank.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCommentActRankTopCard extends BaseCard {
    /**
     * Slot i of every array below belongs to the same column; the loops bound i by
     * layoutIds.length alone, so a shorter array would throw ArrayIndexOutOfBoundsException.
     */
    private static final int layoutIds[] = new int[]{R.id.ll_top_book_layout_1, R.id.ll_top_book_layout_2, R.id.ll_top_book_layout_3};
    private static final int imageIds[] = new int[]{R.id.iv_top_book_img_1, R.id.iv_top_book_img_2, R.id.iv_top_book_img_3};
    private static final int danIconIds[] = new int[]{R.id.view_top_book_dan_1, R.id.view_top_book_dan_2, R.id.view_top_book_dan_3};
    private static final int nameIds[] = new int[]{R.id.tv_top_book_name_1, R.id.tv_top_book_name_2, R.id.tv_top_book_name_3};
    private static final int countIds[] = new int[]{R.id.tv_top_book_activity_count_1, R.id.tv_top_book_activity_count_2, R.id.tv_top_book_activity_count_3};
    private static final int textIds[] = new int[]{R.id.tv_top_book_activity_text_1, R.id.tv_top_book_activity_text_2, R.id.tv_top_book_activity_text_3};
    /**
     * Rebuilt on each parseData call; holds between zero and three entries, in the order of the
     * JSON array.
     */
    private ArrayList<TopBookInfo> topBooks;
    public BookCommentActRankTopCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Same cover rule as the item card: cType 9 goes to Utility, other values go to UniteCover,
     * and a null entry yields an empty string.
     */
    private String getCoverUrl(TopBookInfo topBookInfo) {
        if (topBookInfo == null){
            return "";
        }
        if (topBookInfo.cType == 9) {
            return Utility.getCoverUrl(topBookInfo.bookId);
        } else {
            return UniteCover.getCoverUrl(topBookInfo.bookId);
        }
    }

    @Override
    public void attachView() {
        // With no parsed entries the views are left untouched, so whatever the layout already
        // shows stays visible.
        if (topBooks != null && topBooks.size() > 0) {
            int length = layoutIds.length;
            for (int i = 0; i < length; i++) {
                LinearLayout layout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), layoutIds[i]);
                ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), imageIds[i]);
                TextView tv_name = (TextView) ViewHolder.findCachedView(getCardRootView(), nameIds[i]);
                TextView tv_count = (TextView) ViewHolder.findCachedView(getCardRootView(), countIds[i]);
                TextView tv_text = (TextView) ViewHolder.findCachedView(getCardRootView(), textIds[i]);
                ImageView mDanIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), danIconIds[i]);
                // Example: two parsed entries fill slots 0 and 1, and slot 2 becomes a
                // placeholder.
                if (i < topBooks.size()) {
                    TopBookInfo topBookInfo = topBooks.get(i);
                    layout.setVisibility(View.VISIBLE);
                    YWImageLoader.displayImageWithConfig(imageView, getCoverUrl(topBookInfo), YWImageOptionUtil.getInstance().defaultConfig());
                    // The title color is set in both branches because cached views may still carry
                    // the placeholder color from an earlier bind.
                    tv_name.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray900));
                    tv_name.setText(topBookInfo.title);
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(StringFormatUtil.formatAmount(topBookInfo.rank));
                    tv_text.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(topBookInfo.grandingUrl)){
                        mDanIcon.setVisibility(View.GONE);
                    } else{
                        mDanIcon.setVisibility(View.VISIBLE);
                        YWImageLoader.displayImageWithConfig(mDanIcon, topBookInfo.grandingUrl, YWImageOptionUtil.getInstance().translucentPlaceholderConfig());
                    }
                    // A new listener is set on each bind; it reads the action id at tap time, so
                    // it picks up an activity id set after binding.
                    layout.setOnClickListener(new INoDoubleOnClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("actionid", getActionId());
                            RDM.stat("event_Z189", map, ReaderApplication.getApplicationImp());
                        }
                    });
                } else {
                    // Placeholder branch: it resets every field a filled slot sets, including
                    // clearing the listener, so reused views keep no data or clicks from a
                    // previous binding.
                    imageView.setImageResource(R.color.listview_divider);
                    tv_name.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.listview_divider));
                    tv_name.setText("虚位以待");
                    tv_count.setVisibility(View.INVISIBLE);
                    tv_text.setVisibility(View.INVISIBLE);
                    mDanIcon.setVisibility(View.GONE);
                    layout.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Model for one top entry; unlike the item card's model it has no author or unit label.
     */
    private class TopBookInfo extends Item {
        String title; //书名
        long bookId;  //书Id
        long rank; //排行
        String grandingText; //头衔
        String grandingUrl;  //头衔icon
        int cType; //标记类型

        @Override
        public void parseData(JSONObject jsonData) {
            rank = jsonData.optLong("rank");
            title = jsonData.optString("title");
            bookId = jsonData.optLong("bid");
            grandingText = jsonData.optString("granding");
            grandingUrl = jsonData.optString("grandingUrl");
            cType = jsonData.optInt("ctype",0);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // The list is replaced before the array is checked, so a failed parse leaves an empty list
        // and attachView then skips binding.
        topBooks = new ArrayList<>();
        JSONArray jArray = jsonData.optJSONArray("activitylist");
        if (jArray != null && jArray.length() > 0) {
            int maxSize = layoutIds.length;
            // Stops at the slot count: with five entries only the first three are read, and the
            // page turns entries from index 3 onward into item cards.
            for (int i = 0; i < jArray.length() && i < maxSize; i++) {
                JSONObject jObject = jArray.optJSONObject(i);
                TopBookInfo topBookInfo = new TopBookInfo();
                topBookInfo.parseData(jObject);
                topBooks.add(topBookInfo);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_book_comment_act_rank_top;
    }

    /**
     * Returns null unless the card is bound to the activity ranking page; HashMap accepts that
     * null as the map value.
     */
    private String getActionId(){
        NativeBasePage bindPage = getBindPage();
        if (bindPage != null && bindPage instanceof NativeServerBookCommentActRankListPage){
            return ((NativeServerBookCommentActRankListPage)bindPage).getActivityId();
        }
        return null;
    }
}
