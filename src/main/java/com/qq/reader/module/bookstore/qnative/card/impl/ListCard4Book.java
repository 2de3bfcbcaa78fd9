/*
 * A general book list card whose rows are ExtendedListCard4Book items, configured by flags in the
 * host page's argument bundle. The constructor reads the ranking and local-store-title flags once,
 * and createItem builds each row with a cover-tag mask that getBookCoverType derives from the same
 * bundle. Each row parses prices, a reason line and stat parameters. On bind it shows the reason
 * as a small title, records an exposure, and on a classify page shows the editor recommendation
 * above the first row only. Clicks and exposures go through the card's shared stat info and, for
 * the local-store list, also through RDM feed events.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.bookview.EditorRecommendBookView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.EditorRecommendModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfClassify;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListCard4Book extends ListCardCommon
{
    /**
     * Copied into each row's model at bind time; set only from the page bundle in the constructor.
     */
    private boolean showRanking = false;
    /**
     * Empty unless the page bundle carries LOCAL_STORE_IN_TITLE; rows compare it with a fixed
     * title to decide whether to also send RDM feed exposure and click events.
     */
    private String localStoreTitle = "";
    /**
     * Row item made by createItem; as an inner class it reads the card's showRanking,
     * localStoreTitle and mCardStatInfo directly, so all rows share one stat info.
     */
    public class ExtendedListCard4Book extends ListBookItem
    {
        private boolean exposed = false;
        /**
         * Taken from the row JSON's reason field; when non-empty it becomes the row's title,
         * otherwise the title view is hidden.
         */
        private String reason;
        /**
         * Picks the category type from the page bundle in priority order: an explicit
         * BOOK_INFO_CATEGORY_MORE_CATE_TYPE wins; otherwise the new-third-page flag maps item type
         * 1 to 4 and any other type, such as 3, to 1; a bundle with neither gives -1. The parent's
         * value is used only when there is no page or no bundle.
         */
        @Override
        protected int getCategoryType()
        {
            NativeBasePage page = getBindPage();
            if (page != null)
            {
                Bundle bundle = page.getArguments();
                if (bundle != null)
                {
                    if (bundle.containsKey("BOOK_INFO_CATEGORY_MORE_CATE_TYPE"))
                    {
                        return bundle.getInt("BOOK_INFO_CATEGORY_MORE_CATE_TYPE");
                    }
                    if (bundle.getBoolean("BOOK_INFO_CATEGORY_NEW_THIRD_PAGE_FLAG", false))
                    {
                        int categoryType = getItemType();
                        return categoryType == 1 ? 4 : 1;
                    }
                    return -1;
                }
            }
            return super.getCategoryType();
        }

        /**
         * Filled in parseData with the row's algorithm tag under alg and its book id as a string
         * under bid.
         */
        Map<String, String> statParams = new HashMap<>();

        /**
         * After the parent parse, adds the original and discount prices and the reason; on a
         * classify page the page's bundle key is also stored on the model.
         */
        @Override
        public void parseData(JSONObject dataJson)
        {
            super.parseData(dataJson);
            Logger.d("erjiye", dataJson.optString("title"));
            model.setOriginalPrice(dataJson.optString("originalPrice"));
            model.setDiscountPrice(dataJson.optString("discountPrice"));
            reason=dataJson.optString("reason");
            statParams.put("alg", mAlg);
            statParams.put("bid", getBookId() + "");
            if(getBindPage() instanceof NativeServerPageOfClassify){
                String bundleKey=((NativeServerPageOfClassify) getBindPage()).getBundleKey();
                model.setBundleKey(bundleKey);
            }
        }


        /**
         * Records a bid exposure for the row's position, creating an empty CardStatInfo first if
         * none exists. For the local-store list it also sends event_feed_exposure with the page
         * name, the model origin, the current time in milliseconds and the model's stat params as
         * a string.
         */
        private void statExposure(int position_in_card)
        {
            if (null == mCardStatInfo)
            {
                mCardStatInfo = new CardStatInfo("");
            }
            // mCardStatInfo is shared across rows and bindEditorRecommend sets its column to the
            // recommendation's column, so the column is reset here before each book exposure.
            mCardStatInfo   .setColumn("");
            statItemExposure("bid", String.valueOf(model.getParsedOrigin()),
                    position_in_card);

            if (localStoreTitle.equals("书友还读过"))
            {
                String s = model.getStatParams().toString();
                Map hashMap = new HashMap();
                hashMap.put("pn", "pn_thirdpage");
                hashMap.put("pdid", String.valueOf(model.getOrigin()));
                hashMap.put("dis", System.currentTimeMillis() + "");
                hashMap.put("stat_params", s);

                RDM.stat("event_feed_exposure", hashMap, ReaderApplication.getApplicationImp());
            }
        }

        /**
         * Acts only on a NativeServerPageOfClassify page. There the stub is shown for position 0
         * when the page has an editor recommendation and hidden otherwise, so recycled views at
         * later positions do not keep it. The topic exposure is recorded with position -1 each
         * time row 0 is bound.
         */
        private void bindEditorRecommend(View convertView, final int position)
        {
            NativeBasePage page = getBindPage();
            if (!(page instanceof NativeServerPageOfClassify))
                return;

            View stub = ViewHolder.findCachedView(convertView, R.id.stub_editor_recommend);
            if (position != 0)
            {
                stub.setVisibility(View.GONE);
                return;
            }

            final EditorRecommendModel editorRecommend = ((NativeServerPageOfClassify) page).getEditorRecommend();
            if (editorRecommend == null)
            {
                stub.setVisibility(View.GONE);
                return;
            }
            stub.setVisibility(View.VISIBLE);

            EditorRecommendBookView editorView = (EditorRecommendBookView) ViewHolder.findCachedView(convertView, R.id.editor_recommend_view);
            editorView.setViewData(editorRecommend);
            editorView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any exception from the stat calls or the URL jump is caught here, so
                    // EventTrackAgent.onClick below still runs.
                    try
                    {
                        RDM.stat("event_F322", null, ReaderApplication.getApplicationImp().getApplicationContext());
                        mCardStatInfo.setColumn(editorRecommend.column);
                        statItemClick( "topicid" , editorRecommend.topicId, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), editorRecommend.qurl, null);
                    }
                    catch (Exception e)
                    {

                    }
                    EventTrackAgent.onClick(v);
                }
            });
            mCardStatInfo.setColumn(editorRecommend.column);
            statItemExposure("topicid", editorRecommend.topicId, -1);
        }

        /**
         * The ranking flag is set before super.bindView so it is in place while the parent binds
         * the row; exposure, title and recommendation follow in that order.
         */
        @Override
        public void bindView(View convertView, final int position, final boolean isLastChild)
        {
            // This only ever sets the flag to true; it is never cleared here.
            if (showRanking)
            {
                model.showRanking = true;
            }
            super.bindView(convertView, position, isLastChild);
            statExposure(position);
            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(convertView, R.id.card_title);
            cardTitle.setStyle(3);
            cardTitle.setRightPartVisibility(View.GONE);
            if (!TextUtils.isEmpty(reason))
            {
                cardTitle.setVisibility(View.VISIBLE);
                cardTitle.setTitle(reason);
            }
            else
            {
                cardTitle.setVisibility(View.GONE);
            }
            bindEditorRecommend(convertView, position);
        }

        /**
         * Adds a book_item button stat carrying the parsed-origin bid only when the page bundle
         * contains monthFlag, whatever its value.
         */
        @Override
        public void bindStat(ListCardCommon item, View view, int position, boolean isRefreshCard)
        {
            super.bindStat(item, view, position, isRefreshCard);
            Bundle bundle = getBindPage().getArguments();
            if (bundle != null && bundle.containsKey("monthFlag"))
            {
                StatisticsBinder.bindStatistical(view, new AppStaticButtonStat("book_item", AppStaticUtils.buildBidJson(String.valueOf(model.getParsedOrigin()))));
            }
        }

        /**
         * After the parent handles the click, records a bid click at the row position with an
         * empty column; for the local-store list it also sends event_feed_click with the same
         * fields as the exposure event.
         */
        @Override
        public void onItemClick(ListCardCommon item, View view, int position, IEventListener listener)
        {
            super.onItemClick(item, view, position, listener);
            mCardStatInfo.setColumn("");
            statItemClick("bid", String.valueOf(model.getParsedOrigin()),
                    position);
            if (localStoreTitle.equals("书友还读过"))
            {
                String s = model.getStatParams().toString();
                Map hashMap = new HashMap();
                hashMap.put("pn", "pn_thirdpage");
                hashMap.put("pdid", String.valueOf(model.getOrigin()));
                hashMap.put("dis", System.currentTimeMillis() + "");
                hashMap.put("stat_params", s);
                RDM.stat("event_feed_click", hashMap, ReaderApplication.getApplicationImp());
            }
        }
    }

    public ListCard4Book(NativeBasePage page, String shopUrl)
    {
        super(page, shopUrl);
        // Without a page or bundle both fields keep their defaults: no ranking and an empty
        // local-store title.
        if (page!=null&&page.getArguments()!=null)
        {
            showRanking = page.getArguments().getBoolean("BOOK_INFO_NAME_SHOW_RANKING", false);
            if (page.getArguments().containsKey("LOCAL_STORE_IN_TITLE"))
            {
                //本地的存储的分类，比如书友还读过
                localStoreTitle = page.getArguments().getString("LOCAL_STORE_IN_TITLE", "");
            }
        }
    }

    /**
     * Makes sure mCardStatInfo is non-null once the parent analysis has run, since onItemClick and
     * bindEditorRecommend call setColumn on it without checking.
     */
    @Override
    protected void analysisStatData(JSONObject cardObject)
    {
        super.analysisStatData(cardObject);
        if(mCardStatInfo == null) {
            mCardStatInfo = new CardStatInfo("");
        }
    }

    /**
     * An include type replaces mBookCoverType outright. Otherwise each numeric entry of the
     * comma-separated exclude list is removed from the current mask through
     * FeedCardCoverTagUtil.removeTag, and empty or non-numeric entries are skipped; for example,
     * "2,,x,5" removes tags 2 and 5 only. With neither key, or no page or bundle, the stored value
     * comes back unchanged.
     */
    @Override
    public int getBookCoverType()
    {
        NativeBasePage page = getBindPage();
        if (page != null)
        {
            Bundle bundle = page.getArguments();
            if (bundle != null )
            {
                if(bundle.containsKey("BOOK_INFO_COVER_FLAG_INCLUDE_TYPE"))
                {
                    mBookCoverType = bundle.getInt("BOOK_INFO_COVER_FLAG_INCLUDE_TYPE");
                }
                else if (bundle.containsKey("BOOK_INFO_COVER_FLAG_EXCLUDE_TYPE"))
                {
                    String excludeTypes = bundle.getString("BOOK_INFO_COVER_FLAG_EXCLUDE_TYPE","");
                    String[] arrStr = excludeTypes.split(",");
                    for(String item : arrStr) {
                        if(!TextUtils.isEmpty(item) && TextUtils.isDigitsOnly(item)) {
                            int type = Integer.parseInt(item);
                            mBookCoverType = FeedCardCoverTagUtil.removeTag(mBookCoverType, type);
                        }
                    }
                }
            }
        }
        return mBookCoverType;
    }

    @Override
    public Item createItem()
    {
        // The cover mask is recomputed for every new row, so each row gets the bundle-derived
        // value.
        ListBookItem listBookItem = new ExtendedListCard4Book();
        listBookItem.setBookCoverType(getBookCoverType());
        return listBookItem;
    }

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.qr_card_layout_listcard_item;
    }

}
