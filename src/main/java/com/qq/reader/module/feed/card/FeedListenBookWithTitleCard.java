/*
 * Shows one listen-book entry under an optional feed title. parseData reads the title and intro
 * from the top level and the book fields from each entry's ext_info, and attachView draws the
 * cover, corner tag, title, description, podcaster name and audio count from those fields. The
 * cover falls back to a URL built from bookid, and when lftag is set the corner tag hides outside
 * the listening window. doClickedCard marks the title selected, and attachView restores that look
 * from the clicked state when the view is rebound.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListenBookWithTitleCard extends FeedBaseCard {

    private String description;

    private String coverUrl;

    private String bid;

    private String bookId;

    private long listenStartTime;
    private long listenEndTime;

    private String intro;

    private String iconDesc;

    private String iconColor;

    private String anchor;

    private int lfTag;

    private String title;

    /**
     * Longest podcaster name shown in full; longer names are cut in attachView.
     */
    private int maxPodcasterLength = 6;

    private int audioCount = 0;


    public FeedListenBookWithTitleCard(NativeBasePage bindPage, String cardRootId) {
        super(bindPage, cardRootId);
    }

    @Override
    public void attachView() {
        FeedTitleView feedTitleView = (FeedTitleView) ViewHolder.findCachedView(this.getCardRootView(),
                R.id.title);
        // Either the title or the intro alone is enough to show the title view.
        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(intro)){
            feedTitleView.setVisibility(View.VISIBLE);
            feedTitleView.setTitle(title,intro);
        }

        ImageView img = (ImageView) ViewHolder.findCachedView(this.getCardRootView(), R.id.concept_cover_img);

        setImage(img, getCoverUrl(), null);

        TextView mTagSubscript = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_tag_subscript));
        TextView mTitle = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_title));

        //判断是否过期
        boolean isOverdue = false;
        // The window check applies only when lftag is non-zero. Example: with lmstarttime 1000 and
        // lmendtime 2000, a current time of 2500 falls after the window and hides the tag.
        if (lfTag!=0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime < listenStartTime || currentTime > listenEndTime) {
                isOverdue = true;
            }
        }

        // The tag needs both a colour and a description. Color.parseColor throws on a colour it
        // cannot parse, and the catch hides the tag instead.
        if(isOverdue || (TextUtils.isEmpty(iconColor) || TextUtils.isEmpty(getIconDesc()))){
            mTagSubscript.setVisibility(View.GONE);
        }else{
            mTagSubscript.setVisibility(View.VISIBLE);
            try {
                Utility.setTagBackgroundColor(mTagSubscript, Color.parseColor(iconColor));
                mTagSubscript.setText(this.getIconDesc());
            } catch (Exception e) {
                Logger.e("FeedListenBookCard", e.getMessage());
                mTagSubscript.setVisibility(View.GONE);
            }
        }

        mTitle.setText(getTitle());
        // Restores the pressed look of a card that was already clicked.
        if (isClickedStatus()) {
            mTitle.setSelected(true);
        } else {
            mTitle.setSelected(false);
        }

        TextView desc = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_desc));

        mTitle.setText(this.getTitle());
        desc.setText(this.getDesc());

        TextView podcaster = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_podcaster));
        String anchor = this.getAnchor();
        // Longer names keep maxPodcasterLength - 1 characters plus an ellipsis, so at most 6
        // characters are shown: "ABCDEFGH" becomes "ABCDE…".
        if(anchor.length() > maxPodcasterLength){
            anchor = anchor.substring(0,maxPodcasterLength-1) + "\u2026";
        }
        podcaster.setText(anchor);
        TextView audioCount = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_count));
        // chapter_count is used as a format string for the count; a count of zero, including a
        // missing allAudios, hides the view.
        if(getAudioCount()>0){
            audioCount.setText(String.format(ReaderApplication.getApplicationImp().getString(R.string.chapter_count),getAudioCount()));
            audioCount.setVisibility(View.VISIBLE);
        }else{
            audioCount.setVisibility(View.GONE);
        }
        this.checkClickEnable();
    }


    @Override
    public void doClickedCard() {
        super.doClickedCard();
        TextView mTitle = ((TextView) ViewHolder
                .findCachedView(getCardRootView(), R.id.concept_title));
        // Gives immediate feedback on click without waiting for the next attachView.
        mTitle.setSelected(true);
    }

    @Override
    public boolean parseData(JSONObject json) {
        if (json == null) {
            return false;
        }

        try {

            title = json.optString("title");
            intro = json.optString("intro");

            JSONArray mScopeArray = json.optJSONArray("data");
            if (mScopeArray != null) {
                for (int i = 0; i < mScopeArray.length(); i++) {
                    JSONObject obj = mScopeArray.optJSONObject(i);
                    JSONObject exInfo = obj.optJSONObject("ext_info");
                    anchor = exInfo.optString("anchor");
                    mTitle = exInfo.optString("showTitle");
                    description = exInfo.optString("desc");
                    coverUrl = exInfo.optString("cover");
                    bid = exInfo.optString("bid");
                    bookId = exInfo.optString("bookid");
                    listenStartTime = exInfo.optLong("lmstarttime");
                    listenEndTime = exInfo.optLong("lmendtime");
                    iconDesc = exInfo.optString("icondesc");
                    lfTag = exInfo.optInt("lftag");
                    iconColor = exInfo.optString("iconColor");
                    // Defaults to 0, which keeps the count view hidden.
                    audioCount = exInfo.optInt("allAudios",0);
                }
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public int getAudioCount(){
        return audioCount;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_listenbook_layout;
    }

    public String getCoverUrl() {
        // A missing, blank or non-URL cover is replaced by one built from bookid at size 150 and
        // cached in coverUrl. If bookid is not a decimal number, coverUrl is left as it is.
        if (coverUrl == null
                || coverUrl.trim().equalsIgnoreCase("")
                || !YWNetUtil.isValidUrl(coverUrl)) {
            try {
                coverUrl = Utility.getBookCoverUrl(Long.valueOf(bookId), false, 150);
            } catch (NumberFormatException e) {
                Logger.e("FeedListenBookCard", e.getMessage());
            }
        }

        return coverUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return description;
    }

    public String getIconDesc() {
        return iconDesc;
    }

    public String getAnchor() {
        return anchor;
    }


}
