/*
 * Shows up to five ranking lists in a horizontally scrolling row, each slot with a list name and
 * three book covers. parseData reads the JSON "data" array into RankItem objects and gives each
 * one a background color from rankBgColors. attachView then binds those items to the fixed slot
 * views, hides unused slots and restores the scroll position through the shared ViewLocation. A
 * tap on a slot reaches handleItemClick through the RankItem stored as the slot's tag, which opens
 * its qurl and commits a click statistic. parseData must run before attachView, since attachView
 * only reads rankItems.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.model.ViewLocation;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.ItemHorizontalScrollView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 榜单卡片
 */ 
public class FeedMultiRankCard extends FeedMultiClickBaseCard {
    /**
     * Handed to the horizontal scroll view in attachView so the row's scroll position can be
     * restored when the card is bound again.
     */
    ViewLocation location ;

    private final String titleKey = "title";
    private final String introKey = "intro";
    private final String dataKey = "data";

    private final String showTitleKey = "showTitle";
    private final String bookListKey = "bookList";
    private final String bidKey = "bid";
    private final String qurlKey = "qurl";
    private final String extInfoKey = "ext_info";

    private String title;
    private String intro;

    /**
     * Slot views bound by the latest attachView; the list is cleared and refilled on each call.
     */
    private ArrayList<View> rankGroups = new ArrayList<>();

    /**
     * Index into rankBgColors; -1 means no color has been picked yet in the current parse.
     * parseData sets it through chooseColorIndex for the first item and resets it to -1 when done.
     */
    private int colorIndex = -1 ;
    /**
     * Five slot views in layout order; rank items past the fifth are never shown.
     */
    private int [] rankItemIds = {R.id.rank_item0,R.id.rank_item1,R.id.rank_item2,R.id.rank_item3, R.id.rank_item4};
    private int [] bookCoverIds = {R.id.book_cover_left, R.id.book_cover_center, R.id.book_cover_right};
    /**
     * Colors come in pairs, two per preference group: indexes 0–1, 2–3 and 4–5. The items of one
     * parse alternate within a single pair.
     */
    private int [] rankBgColors = {
            R.color.rank_bg_boy_1, R.color.rank_bg_boy_2, R.color.rank_bg_girl_1, R.color.rank_bg_girl_2, R.color.rank_bg_publish_1, R.color.rank_bg_publish_2
    };

    private List<RankItem> rankItems = new ArrayList<>();

    public FeedMultiRankCard(NativeBasePage page, String position) {

        super(page, position);
        location = new ViewLocation();
        // Turns off whole-card clicks; each rank slot gets its own click listener in attachView.
        isClickEnable = false;
    }

    /**
     * Picks a random start inside a pair: the clock's parity gives 0 or 1, then preference 2 adds
     * 2 and preference 3 adds 4. For example, an odd millisecond with preference 3 yields 5. Any
     * other preference stays in 0–1. The result is also stored in colorIndex.
     */
    private int chooseColorIndex(){
        colorIndex = (int) (System.currentTimeMillis()%2);
        int sex = Config.UserConfig.getUserPreference(ReaderApplication.getApplicationImp());
        switch (sex){
            case 2://女
                colorIndex += 2;
                break;
            case 3:
                colorIndex += 4;
                break;
            default:
                break;
        }
        return colorIndex;
    }

    private String formatStatParam(int lastIndex) {
        StringBuilder param = new StringBuilder();
        return param.toString();
    }

    @Override
    public void attachView() {
        FeedTitleView titleView = (FeedTitleView)ViewHolder.findCachedView(getCardRootView(), R.id.title);
        titleView.setTitle(title, intro);

        ViewGroup rankContainer = (ViewGroup)ViewHolder.findCachedView(getCardRootView(), R.id.ll_container);
        ItemHorizontalScrollView hsv = (ItemHorizontalScrollView)ViewHolder.findCachedView(getCardRootView(), R.id.hor_multi_srollview);
        hsv.setLocation(location);
        hsv.restoreScrollPosition();

        if(rankGroups.size() > 0 ){
            rankGroups.clear();
        }
        int rankItems_size = rankItems.size();
        // Binds one slot per rank item and stops at the fifth slot, even if more items were
        // parsed.
        for(int n=0; n<rankItems_size && n<rankItemIds.length; n++ ){
            ViewGroup view_container = (ViewGroup)ViewHolder.findCachedView(rankContainer, rankItemIds[n]);
            rankGroups.add(view_container);
            View bookContainer = ViewHolder.findCachedView(view_container, R.id.book_container);
            TextView tv_rankName = (TextView)ViewHolder.findCachedView(view_container, R.id.rank_name);
            RankItem rankItem = rankItems.get(n);
            // A bgColor of 0 marks an item parsed without ext_info; its container background is
            // left as it was.
            if(rankItem.bgColor != 0){
                bookContainer.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(rankItem.bgColor));
            }
            view_container.setVisibility(View.VISIBLE);
            // Each item holds three book ids, so this covers the three cover views; ids left at 0
            // still go through getCoverUrl.
            for( int k=0; k < rankItem.bookIds.length && k < rankBgColors.length; k++){
                ImageView bookCover = (ImageView)ViewHolder.findCachedView(view_container, bookCoverIds[k]);
                String coverUrl = UniteCover.getCoverUrl(rankItem.bookIds[k]);
                YWImageLoader.displayImageWithConfig(bookCover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
            }
            tv_rankName.setText(rankItem.title);

            // The tag carries the RankItem to handleItemClick, which reads it back with the same
            // key.
            view_container.setTag(com.xx.pay.R.string.obj_tag, rankItem);
            view_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedMultiRankCard.this.handleItemClick(v);
                    EventTrackAgent.onClick(v);
                }
            });


        }
        // Hides the slots that have no item; when five or more items exist, this loop does not
        // run.
        for(int n=rankItems_size; n<rankItemIds.length; n++ ){
            ViewHolder.findCachedView(rankContainer, rankItemIds[n]).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if(jsonObject == null){
            return false;
        }
        try{
            title = jsonObject.optString(titleKey);
            intro = jsonObject.optString(introKey);

            // A missing or empty data array leaves rankItems from the previous parse untouched,
            // and the method still returns true.
            JSONArray dataArray = jsonObject.optJSONArray(dataKey);

            if(null != dataArray && dataArray.length() > 0 ){
                rankItems.clear();
                for( int k=0; k<dataArray.length(); k++){
                    RankItem rankItem = new RankItem();
                    JSONObject data = dataArray.optJSONObject(k) ;
                    // Entries without ext_info are still added, with no title, no qurl, zero book
                    // ids and bgColor 0.
                    JSONObject extInfo = data.optJSONObject(extInfoKey);
                    if(null != extInfo){
                        rankItem.title = extInfo.optString(showTitleKey);
                        // bookList is read as text and parsed again. A missing key gives an empty
                        // string, which the JSONArray constructor rejects, so the whole parse
                        // returns false.
                        String bookList = extInfo.optString(bookListKey);
                        JSONArray bookListArray = new JSONArray(bookList);
                        // Only the first three books are kept; a non-object entry stores 0.
                        for(int j=0; j< bookListArray.length() && j < rankItem.bookIds.length; j++){
                            JSONObject book = bookListArray.optJSONObject(j);
                            rankItem.bookIds[j] = (null != book) ? book.optLong(bidKey) : 0 ;
                        }
                        rankItem.qurl = extInfo.optString(qurlKey);
                        // The first colored item starts the pair at random, and later items toggle
                        // inside that pair by parity. Example: a start of 2 gives colors 2, 3, 2,
                        // 3; a start of 5 gives 5, 4, 5.
                        if( colorIndex < 0 ){
                            rankItem.bgColor = rankBgColors[chooseColorIndex()];
                        }else {
                            if(colorIndex%2 == 0){
                                rankItem.bgColor = rankBgColors[++colorIndex];
                            }else {
                                rankItem.bgColor = rankBgColors[--colorIndex];
                            }

                        }
                    }
                    rankItems.add(rankItem);
                }
                // Reset so the next parse picks a fresh starting color.
                colorIndex = -1;
            }

        } catch (Exception e) {
            // Any exception, such as a non-object data entry or unparsable bookList text, makes
            // the parse report failure; items added before it stay in rankItems.
            return false;
        }
        return true;
    }

    protected void handleItemClick(final View v) {
        if(null == v){
            return;
        }
        try {
            // Reads the RankItem placed by attachView. Views without one skip navigation but still
            // get the press feedback and the statistic.
            Object data = v.getTag(com.xx.pay.R.string.obj_tag);
            if(null != data && data instanceof RankItem){
                if(((RankItem) data).qurl != null){
                    try {
                        final String url = ((RankItem) data).qurl;
                        URLCenter.excuteURL(this.getEvnetListener().getFromActivity(),url);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            // A short selected state serves as press feedback; it is cleared 100 ms later through
            // the view's message queue.
            v.setSelected(true);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setSelected(false);
                }
            }, 100);
            Map<String, String> extParams = new HashMap<String, String>();
            String statParam = formatStatParam(getPressedPosition());
            extParams.put("event_feed_click", statParam);
            StatisticsManager.getInstance().commitEvent("event_feed_click", extParams);

        } catch (Exception e){

        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_multi_rank_layout;
    }

    private class RankItem {
        long [] bookIds = {0, 0, 0};
        String title;
        String qurl;
        int bgColor = 0 ;
    }

}
