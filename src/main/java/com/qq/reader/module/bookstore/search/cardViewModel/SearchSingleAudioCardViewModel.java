/*
 * Builds a SingleAudioBookModel from one audio search result: the name and anchor with the keyword
 * highlighted, an intro stripped of whitespace, a tag chosen from rankerModel and rankervalue, and
 * an optional note title taken from "overrating". setKeyword has to run before bindData, because
 * the keyword is read while binding. getTopInfo wraps the note title for the view and returns null
 * when no note was sent.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import android.text.TextUtils;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleAudioBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.AbstractCardViewModel;
import com.qq.reader.module.bookstore.search.HitsStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSingleAudioCardViewModel extends AbstractCardViewModel {

    private long adId;//id
    /**
     * Defaults to "" so that highlighting gets a non-null keyword when setKeyword is never called.
     */
    private String keyword = "";
    private int index;

    private CardTitleModel titleModel2;
    private SingleAudioBookModel audioBook;

    @Override
    public void bindData(JSONObject jsonObj) {
        JSONArray terms = jsonObj.optJSONArray("terms");
        List<Term> mTermList = new ArrayList<Term>();
        if (terms != null) {
            for (int i = 0; i < terms.length(); i++) {
                try {
                    mTermList.add(new Term(terms.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        jsonObj.optString("qurl");
        String audioName = jsonObj.optString("audioName");
        String anchorName = jsonObj.optString("anchorName");
        String cover = jsonObj.optString("cover");
        adId = jsonObj.optLong("adid");
        String intro = jsonObj.optString("intro");
        if (intro != null) {
            // Removes every whitespace character, line breaks included. For example, "a b\nc"
            // becomes "abc".
            intro = intro.replaceAll("\\s", "");
        }
        String cateName = jsonObj.optString("subcate");
        String tags = "";
        // A rankerModel of -1 (the default) or a rankervalue of 0 means no ranker, and the
        // server's "tag" text is used instead.
        int rankerModel = jsonObj.optInt("rankerModel", -1);
        long rankerValue = jsonObj.optLong("rankervalue", 0);
        if(rankerValue != 0 && rankerModel != -1){
            String count = StringFormatUtil.formatCount(rankerValue);
            // Code 20 gives plays, 21 episodes, 7 sales, 3 an update time and 13 popularity. Any
            // other code leaves tags as "". For example, model 20 with value 12000 gives
            // formatCount(12000) followed by "播放".
            if(rankerModel == 20) {
                tags = count + "播放";
            }else if(rankerModel == 21) {//总章节数
                tags = count + "集";
            }else if(rankerModel == 7) {//畅销
                tags = count + "畅销";
            }else if(rankerModel == 3) {//更新时间
                // rankervalue is multiplied by 1000 before formatting, so it is taken as seconds.
                tags = DateTimeUtil.formatTime(rankerValue*1000);
            }else if(rankerModel == 13) {//热度
                tags = count + "人气";
            }
        }else {
            tags = jsonObj.optString("tag");
        }
        String title = jsonObj.optString("overrating");
        audioBook = new SingleAudioBookModel();
        audioBook.cover = resolveCover(cover, adId);
        audioBook.title = HitsStringBuilder.highlightKeyword(audioName, getKeyword());
        audioBook.intro = intro;
        audioBook.anchor = HitsStringBuilder.highlightKeyword(anchorName, getKeyword());
        audioBook.category = cateName;
        audioBook.tag = tags;
        // titleModel2 is assigned only when "overrating" is non-empty; otherwise it keeps its
        // earlier value.
        if (!TextUtils.isEmpty(title)) {
            titleModel2 = new CardTitleModel();
            titleModel2.setTitle(title + "的用户搜索该词后阅读本书");
            titleModel2.position = 1;
        }
    }

    /**
     * A cover that is null, the text "null" or blank is replaced by an audio cover URL built from
     * adid.
     */
    public String resolveCover(String cv, long adid) {
        String cover = cv;
        if ("null".equals(cover) || cover == null || cover.trim().equalsIgnoreCase("")) {
            cover = Utility.getAudioCoverUrl(adid, true, 180);
        }
        return cover;
    }

    public SingleAudioBookModel getBookModel() {
        return audioBook;
    }

    /** The result's position in the result list; the first result (0) draws no divider above it. */
    public int getIndex() {
        return index;
    }

    /** The note over the result (the "overrating" line); null when the server sent none. */
    public TopInfo getTopInfo() {
        return titleModel2 == null ? null : new TopInfo(titleModel2.getTitle());
    }

    /** The note shown over a search result. */
    public static class TopInfo {
        /**
         * Set once in the constructor and never changed.
         */
        private final String intro;

        TopInfo(String intro) {
            this.intro = intro;
        }

        public String getIntro() {
            return intro;
        }
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Must be called before bindData; changing the keyword later does not re-highlight an already
     * bound model.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
