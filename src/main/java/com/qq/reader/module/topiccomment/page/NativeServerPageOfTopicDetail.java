/*
 * Models the topic detail page. buildRequestUrl sends the topic id and, on later pages, the saved
 * cursor. On the first page, applyJson adds a header card, a hot-discussion title with up to five
 * hot comments and a view-all card, then an all-discussion title. On every page it appends one
 * comment card per entry of the comments array. Cursor and hasNext pass between page instances
 * through onPageBound and addMore. The page can also insert a just-posted comment locally, and add
 * failed-post cards from the failed-task manager, which are tracked in tempCards so the next call
 * clears them first.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.card.TopicCommentAllHotCard;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.card.TopicCommentDetailsTitleCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHeaderCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicDetail;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.task.ReaderTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfTopicDetail extends NativeCommonServerPage implements ServerPageCursorLoader {

    /**
     * Paging cursor from the latest response; getCursor exposes it, and the next request carries
     * it back as KEY_PAGE_CURSOR.
     */
    private String cursor;
    /**
     * Server flag, where 1 means another page exists; see isNewerVersion.
     */
    private int hasNext;
    private long topicId;
    /**
     * Filled from the header card's title and then used as the topic name in each comment card's
     * topic bean.
     */
    private String commentId;
    /**
     * Failed-post cards inserted by addFailedCards, kept so clearTempCards can remove exactly
     * those cards again.
     */
    private ArrayList<BaseCard> tempCards = new ArrayList<>();
    private String topicTitle;
    private String topicSummary;
    /**
     * Code from the latest response; a negative value stops card building in applyJson.
     */
    private int code;

    public NativeServerPageOfTopicDetail(Bundle arguments) {
        super(arguments);
    }

    /**
     * Removes the first card whose right text equals cardId and returns the position it held. An
     * empty id or no match returns -1 and leaves the list unchanged. Every card is cast to
     * BaseCommentCard.
     */
    private int removeCardById(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return -1;
        }
        int removedIndex = -1;
        Iterator<BaseCard> it = cards.iterator();
        while (it.hasNext()) {
            removedIndex++;
            BaseCommentCard next = (BaseCommentCard) it.next();
            String nextCardId = next.getRightText();
            if (cardId.equals(nextCardId)) {
                it.remove();
                return removedIndex;
            }
        }
        return -1;
    }

    /**
     * Builds a comment card from data and inserts it with the index clamped to 0..size, e.g.
     * Integer.MAX_VALUE with 4 cards inserts at 4, the end. Unlike addCard, this keys cardMap by
     * card id. Data the card rejects inserts nothing.
     */
    private void insertCardAt(int index, JSONObject data) {
        BaseCommentCard card = createBookClubCard(data);
        if (card != null) {
            int size = cards.size();
            if (index > size) {
                index = size;
            } else if (index < 0) {
                index = 0;
            }

            cards.add(index, card);
            cardMap.put(card.getCardId(), card);
        }
    }

    @Override
    protected void parseExtraData(JSONObject jsonData, JSONObject jsonItem) {
    }

    @Override
    protected IStatInfo createStatInfo(Bundle b) {
        // The stat page id is the raw topic_comment_id string, even when it does not parse as a
        // number.
        String commentId = b.getString("topic_comment_id");
        return new PageStatInfo("page_name_topic_comment_detail", commentId);
    }

    @Override
    public String buildRequestUrl(Bundle b) {
        String url;
        String topicIdStr = b.getString("topic_comment_id");

        // A missing or non-numeric id makes topicId 0, and 0 is still sent, e.g. "abc" gives
        // ?topicId=0.
        try {
            topicId = Long.parseLong(topicIdStr);
        } catch (NumberFormatException e) {
            topicId = 0;
        }
        url = "?topicId=" + topicId;

        String cursorStr = b.getString("KEY_PAGE_CURSOR");
        if (!TextUtils.isEmpty(cursorStr)) {
            url += "&cursor=" + cursorStr;
        }

        NativeAction act = new NativeAction(b);
        url = act.buildUrl(OldServerUrl.TopicCommentUrl.TOPIC_DETAIL_URL, url);

        return url;
    }

    @Override
    public void onPageBound(NativeBasePage pageBeBind) {
        super.onPageBound(pageBeBind);
        // Takes the topic identity and paging state from a bound page of the same class, so this
        // instance continues from that cursor and labels its cards with the same topic.
        if (pageBeBind instanceof NativeServerPageOfTopicDetail) {
            NativeServerPageOfTopicDetail detail = (NativeServerPageOfTopicDetail) pageBeBind;
            this.topicId = detail.topicId;
            this.commentId = detail.commentId;
            this.topicTitle = detail.topicTitle;
            this.topicSummary = detail.topicSummary;

            this.hasNext = detail.hasNext;
            this.cursor = detail.cursor;
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage src, boolean onlyCopyTabDataForTabPag) {
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        if (json == null) {
            return;
        }
        // Paging fields are stored before the code check, so an error response still updates
        // cursor and hasNext.
        version = json.optInt("pagestamp");
        cursor = json.optString("cursor");
        hasNext = json.optInt("hasNext");

        code = json.optInt("code");
        // On a negative code no cards are added here; callers read the value through getCode.
        if (code < 0) {
            return;
        }
        // 不是加载更多页
        if (!isLoadMorePage()) {// 页面头部卡片
            JSONObject topic = json.optJSONObject("topic");
            if (topic != null) {
                TopicCommentHeaderCard headerCard = new TopicCommentHeaderCard(this, "TopicCommentHeaderCard", getDefaultCtype());
                addCard(headerCard, topic);

                // The header card's title, show url and intro are kept as commentId, topicTitle
                // and topicSummary. commentId then serves as the topic name for every comment card
                // built below.
                commentId = headerCard.getTitle();
                topicTitle = headerCard.getShowUrl();
                topicSummary = headerCard.getIntro();
            }
            // 热门讨论 ,
            // 没有数据，不显示这个子标题。
            int hotCount = json.optInt("hotcount");
            if (hotCount > 0) {
                // 热门讨论title
                TopicCommentDetailsTitleCard title = new TopicCommentDetailsTitleCard(this, "TopicCommentDetailsTitleCard", getDefaultCtype());
                title.setTitle("热门讨论");
                title.setCount(hotCount);
                addCard(title, json);
                // 热门讨论-前5条
                JSONArray topCmts = json.optJSONArray("hotcomments");
                if (topCmts != null) {
                    // Caps hot comments at five. With 8 entries, indexes 0–4 become cards and the
                    // view-all card is added; with 3 entries, maxSize drops to 3 and no view-all
                    // card appears.
                    int maxSize = 5;
                    if (topCmts.length() <= maxSize) {
                        maxSize = topCmts.length();
                    }
                    for (int i = 0; i < maxSize; i++) {
                        JSONObject jo = topCmts.optJSONObject(i);
                        if (jo != null) {
                            int ctype = jo.optInt("ctype");
                            TopicCommentBookClubCard card = new TopicCommentBookClubCard(this, "TopicCommentBookClubCard", ctype);
                            // signal_commonlist in the more-url marks comment cards;
                            // indexOfCardById searches for it to find where comments begin.
                            card.setMoreUrl("signal_commonlist");
                            // Without a header title, the card gets no topic bean.
                            if (!TextUtils.isEmpty(commentId)) {
                                card.setTopicBean(new TopicCommentBean(commentId, topicId, false));
                            }
                            addCard(card, jo);
                        }
                    }
                    // 查看全部
                    if (topCmts.length() > maxSize) {
                        TopicCommentAllHotCard allHotCard = new TopicCommentAllHotCard(this, "TopicCommentAllHotCard", getDefaultCtype());
                        allHotCard.setTopicId(topicId);
                        allHotCard.setTopicTitle(commentId);
                        allHotCard.setType(getDefaultCtype());
                        addCard(allHotCard, json);
                    }
                }
            }
            // 全部讨论
            int allCount = json.optInt("allcount");
            if (allCount > 0) {
                TopicCommentDetailsTitleCard title = new TopicCommentDetailsTitleCard(this, "TopicCommentDetailsTitleCard", getDefaultCtype());
                title.setTitle("全部讨论");
                title.setCount(allCount);
                addCard(title, json);
            }
        }
        // 从comments里获取数据
        JSONArray array = json.optJSONArray("comments");
        // Runs for first and load-more pages alike, appending one card per comment in server order
        // and skipping null entries.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    int ctype = jo.optInt("ctype");
                    TopicCommentBookClubCard card = new TopicCommentBookClubCard(this, "TopicCommentBookClubCard", ctype);
                    card.setMoreUrl("signal_commonlist");
                    if (!TextUtils.isEmpty(commentId)) {
                        card.setTopicBean(new TopicCommentBean(commentId, topicId, false));
                    }
                    addCard(card, jo);
                }
            }
        }
    }

    /**
     * Appends only when fillData accepts data. cardMap is keyed by type, so the two title cards
     * share one key and the later one wins in the map.
     */
    protected void addCard(BaseCard card, Object data) {
        if (card != null && card.fillData(data)) {
            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
        }
    }

    /**
     * Shows a newly posted comment locally. It is inserted at the first comment card, or appended
     * when there is none. If commentJson fails to parse, the error is printed and nothing is inserted.
     */
    public void addCommentFromJson(String commentId, String commentJson, TopicCommentBean bean) {
        try {
            JSONObject json = new JSONObject(commentJson);
            String title = json.optString("title");
            String content = json.optString("content");
            float score = (float) json.optDouble("score", 0);
            JSONArray imgUrls = json.optJSONArray("imgurls");

            int ctype = getDefaultCtype();

            JSONArray aggtopiclist = buildAggTopicArray(bean);

            // The new comment goes just before the first comment card, at the top of the comments.
            // With no comment card, MAX_VALUE is clamped by insertCardAt to the end of the list.
            int index = indexOfCardById("signal_commonlist");
            if (index == -1) {
                index = Integer.MAX_VALUE;
            }
            // Arguments are positional: commentId fills the title parameter, stored under
            // commentid, and the comment's own title fills bookClubTitle.
            insertCardAt(index, buildCommentJson(commentId, topicId, title, content, score, imgUrls, ctype, aggtopiclist));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the bound topic's name and id into a one-element array; a null bean gives null.
     */
    private JSONArray buildAggTopicArray(TopicCommentBean bindTopic) {
        if (bindTopic == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("aggtopicName", bindTopic.getName());
            jo.put("id", bindTopic.getTopicId());
            array.put(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Every card made here uses ctype 14 and always gets a topic bean built from commentId and
     * topicId, even when commentId is empty, unlike the cards built in applyJson.
     */
    protected BaseCommentCard createBookClubCard(JSONObject obj) {
        int ctype = getDefaultCtype();
        TopicCommentBookClubCard card = new TopicCommentBookClubCard(this, "TopicCommentBookClubCard", ctype);
        card.setMoreUrl("signal_commonlist");
        if (card.fillData(obj)) {
            card.setTopicBean(new TopicCommentBean(commentId, topicId, false));
            card.setEventListener(getEventListener());
            return card;
        }
        return null;
    }

    /**
     * Delegates to removeCardById, so the matching card is removed and its former index returned,
     * or -1.
     */
    public int getCardIndex(String cardId) {
        return removeCardById(cardId);
    }

    /**
     * Assembles a local comment record for the card's fillData: zero counts, replyid client_fake,
     * status 6 and the current time. The user object is filled only when logged in and is empty
     * otherwise.
     */
    protected JSONObject buildCommentJson(String title, Long topicId, String bookClubTitle, String content, float score, JSONArray imgUrls, int ctype, JSONArray aggtopiclist) {
        // 添加假的数据到对象里面
        long current = Calendar.getInstance().getTimeInMillis();
        // The topic id is stored as a string under bid, e.g. 42 becomes "42".
        String bookClubId = String.valueOf(topicId);

        JSONObject json = new JSONObject();
        try {
            json.put("createTimeStamp", current);

            json.put("commentid", title);
            json.put("lastreplytime", 0);
            json.put("createtime", System.currentTimeMillis());
            json.put("disagree", 0);
            json.put("content", content);
            json.put("replyid", "client_fake");
            json.put("agreestatus", -1);
            json.put("status", 6);
            json.put("bid", bookClubId);
            json.put("title", bookClubTitle);
            json.put("ctype", ctype);
            json.put("platformname", "Android客户端");

            json.put("aggtopiclist", aggtopiclist);

            JSONObject jo = new JSONObject();
            jo.put("score", score);
            json.put("scoreInfo", jo);

            LoginUser user = LoginManager.getLoginUser();
            JSONObject uo = new JSONObject();
            if (LoginManager.isLogin()) {
                uo.put("uid", user.getUid());
                uo.put("nickname", user.getNickname());
                uo.put("icon", user.getAvatarUrl());
                uo.put("userlevel", -1);
                uo.put("fanslevel", -1);
                uo.put("activelevel", 0);
                uo.put("isauthor", 0);
            }
            json.put("user", uo);
            json.put("agree", 0);
            json.put("top", 0);

            json.put("imgurls", imgUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 清除临时添加的卡片
     */
    private void clearTempCards() {
        // Removes by object from cards and by card id from cardMap, matching how addFailedCards
        // stored them.
        for (BaseCard card : tempCards) {
            cards.remove(card);
            cardMap.remove(card.getCardId());
        }
        tempCards.clear();
    }

    public void insertCard(int index, JSONObject data) {
        insertCardAt(index, data);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfTopicDetail.class;
    }

    public int getCode() {
        return code;
    }

    /**
     * The page counts as empty until a book-club comment card exists, so header and title cards
     * alone still leave it empty.
     */
    @Override
    public boolean isEmpty() {
        if (cards != null && !cards.isEmpty()) {
            for (BaseCard card : cards) {
                if (card != null && card instanceof TopicCommentBookClubCard) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean addMore(IAddMoreAble adder) {
        // After the superclass merges the next page, cursor and hasNext are taken from it, so the
        // following request continues from there.
        boolean b = super.addMore(adder);
        if (adder instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader loader = (ServerPageCursorLoader) adder;
            this.cursor = loader.getCursor();
            this.hasNext = loader.getHasNext();
        }
        return b;
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean isNewerVersion() {
        // Only hasNext 1 counts; 0, including the value optInt gives for a missing key, does not.
        return hasNext == 1;
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public int getHasNext() {
        return hasNext;
    }

    /**
     * 获取详情的ctype
     */
    public int getDefaultCtype() {
        return 14;
    }

    /**
     * Relabels every book-club comment card with the given name and id. Other card types are
     * skipped, and an empty list or empty name changes nothing.
     */
    public void updateCardTopic(long cardId, String name) {
        List<BaseCard> cards = this.cards;
        if (cards == null || cards.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        for (BaseCard card : cards) {
            if (card == null || !(card instanceof TopicCommentBookClubCard)) {
                continue;
            }
            TopicCommentBookClubCard clubCard = (TopicCommentBookClubCard) card;
            clubCard.setTopicBean(new TopicCommentBean(name, cardId, false));
        }
    }

    /**
     * Clears the previous failed cards first, so repeated calls do not stack them. It then asks
     * the failed-task manager for failed tasks using a post task built from this topic id and
     * ctype 14.
     */
    public void addFailedCards() {
        clearTempCards();

        PostTopicTask task = new PostTopicTask(null, String.valueOf(topicId), getDefaultCtype());
        ReaderTaskFailedManager checker = ReaderTaskFailedManager.getInstance();
        ArrayList<ReaderTask> tasks = checker.getFailedTasks(task);
        Logger.d("fail", "addFailedcard " + tasks.size());
        int idx = indexOfCardById("signal_commonlist");
        // 接口保护
        if (idx < 1) {
            // Failed cards are inserted at the first comment card, or at index 1 when that card is
            // missing or sits at 0. idx++ keeps the cards in task order.
            idx = 1;
        }
        for (ReaderTask mTask : tasks) {
            FansClubFailedTopicCard card = new FansClubFailedTopicCard(this, "FansClubFailedTopicCard", getDefaultCtype());
            Logger.e("Native", "=addTempCards=" + mTask.getTaskKey());
            if (mTask instanceof PostTopicTask) {
                PostTopicTask t = (PostTopicTask) mTask;
                // Only post-topic tasks supply error text for the card.
                card.setFailedText(t.getErrorMsg());
            }
            card.setCardId(mTask.getTaskKey());
            card.bindTask(mTask, topicId);
            card.setEventListener(getEventListener());

            cards.add(idx, card);
            cardMap.put(card.getCardId(), card);

            tempCards.add(card);

            idx++;
        }
    }

    /**
     * Matches on the more-url, not the card id, and returns the first matching position, or -1.
     */
    public int indexOfCardById(String idStr) {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            BaseCommentCard card = (BaseCommentCard) cards.get(i);
            String id = card.getMoreUrl();
            if (idStr.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicSummary() {
        return topicSummary;
    }
}
