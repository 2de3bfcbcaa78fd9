/*
 * Feed-tab page of the fans club: it requests tab=0 comments, builds header cards (event, pinned,
 * special and ad lists) only on the first page, and builds a comment card per "commentlist" entry
 * on every page. applyJson also records the paging cursor, the posting limits and the black-list
 * state, which onPageBound carries from an old page into a new one. Around posting,
 * addLocalComment inserts a locally built comment card ahead of the listed comments,
 * removeCommentById drops one by id, and addFailedCards prepends a card for each failed post task.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubSpecilaCommentListCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopCommentListCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.fansclub.cards.FansVerticalAdvCard;
import com.qq.reader.module.sns.fansclub.creator.FansClubCardCreator;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.qq.reader.module.sns.question.card.IOnCardStatusChange;
import com.qq.reader.module.sns.question.data.AudioData;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.task.ReaderTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书友圈的带分页的native页
 */
public class NativeServerPageOfFansClubTabFeed extends NativeServerPageOfFansClub implements ServerPageCursorLoader {
    /**
     * Book id given to the cards made in parseCard; buildRequestUrl sets it, so it stays 0 for
     * cards parsed before any request URL was built.
     */
    protected long pereBookId;

    public NativeServerPageOfFansClubTabFeed(Bundle arguments) {
        super(arguments);
    }

    /**
     * Posting-limit state comes from the response's commentLimit object; checkResult stays true
     * and the fan limits stay 0 until a response says otherwise.
     */
    public String commentLimitMsg;
    public boolean checkResult = true;
    public long fansLimit = 0;
    public int fansLevel = 0;
    public boolean hasCommentLimit = false;     //是否返回了commentLimit字段
    public boolean isBlack = false;             //是否黑名单用户
    public long blackExpireTime;

    /**
     * Cards added by addFailedCards are kept here so the next call can take exactly those out of
     * cards and cardMap before adding fresh ones.
     */
    private ArrayList<BaseCard> failedCards = new ArrayList<>();

    protected int hasNext;
    protected String cursor;

    /**
     * 根据评论的评论id删除卡片
     */
    private int removeCardById(String commentId) {
        // Every card is cast to BaseCommentCard and its right text compared with the id. Returns
        // the removed card's position, or -1 for an empty id or when no card matches.
        if (TextUtils.isEmpty(commentId))
            return -1;

        // The index starts at -1 and is raised before each card is examined, so the first card is
        // 0 and a match on the third card returns 2. Removal goes through the iterator so the list
        // can change mid-loop.
        int cardIndex = -1;
        Iterator<BaseCard> it = cards.iterator();
        while (it.hasNext()) {
            cardIndex++;
            BaseCard card = it.next();
            if (commentId.equals(((BaseCommentCard) card).getRightText())) {
                it.remove();
                return cardIndex;
            }
        }

        return -1;
    }

    private void insertCard(final int atIndex, JSONObject fakeObject) {
        BaseCard card = createTopicCard(fakeObject);
        if (card != null) {
            final int count = cards.size();
            // The index is clamped to the range 0 to size: with 5 cards, Integer.MAX_VALUE becomes
            // 5 (append) and -3 becomes 0. Unlike addCommentCard, the map key here is the card id.
            int index = atIndex;
            if (index > count) {
                index = count;
            } else if (index < 0) {
                index = 0;
            }

            cards.add(index, card);
            cardMap.put(card.getCardId(), card);
        }
    }

    private void removeFailedCards() {
        for (BaseCard card : failedCards) {
            cards.remove(card);
            cardMap.remove(card.getCardId());
        }
        failedCards.clear();
    }

    public void addFailedCards() {
        // 避免卡片重复添加
        removeFailedCards();

        // This task is only passed to the failed-task manager to look up failed tasks; its book id
        // and content type come from this page.
        ReaderTask readerTask = new PostTopicTask(null, bookId + "", ctype);
        ArrayList<ReaderTask> readerTasks = ReaderTaskFailedManager.getInstance().getFailedTasks(readerTask);
        Logger.d("fail", "addFailedcard " + readerTasks.size());
        for (ReaderTask task : readerTasks) {
            FansClubFailedTopicCard mVideoFailedCard = new FansClubFailedTopicCard(this, "FansClubFailedTopicCard", ctype);
            Logger.e("Native", "=addTempCards=" + task.getTaskKey());

            if (task instanceof PostTopicTask) {
                PostTopicTask mVideoTask = (PostTopicTask) task;
                mVideoFailedCard.setFailedText(mVideoTask.getErrorMsg());
            }
            mVideoFailedCard.setCardId(task.getTaskKey());
            mVideoFailedCard.bindTask(task, bookId);
            mVideoFailedCard.setEventListener(getEventListener());
            // Each card goes to index 0, so the list's last task ends on top: tasks [A, B] leave B
            // first, then A. The card id is the task key.
            cards.add(0, mVideoFailedCard);
            cardMap.put(mVideoFailedCard.getCardId(), mVideoFailedCard);

            failedCards.add(mVideoFailedCard);
        }
    }

    @Override
    public boolean isNewerVersion() {
        return hasNext == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // For request code 1006, the returned "AUDIO_DATA" is offered to each "question" card in
        // order until one reports that it handled the data; an exception from one card is printed
        // and the loop moves on.
        if (requestCode == 1006) {
            if (data == null)
                return;

            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;

            AudioData audioData = bundle.getParcelable("AUDIO_DATA");

            for (BaseCard card : cards) {
                if ("question".equalsIgnoreCase(card.getType().toLowerCase())) {
                    // Any card of type "question" must implement IOnCardStatusChange, or this cast
                    // throws outside the try.
                    IOnCardStatusChange statusChange = (IOnCardStatusChange) card;
                    try {
                        if (statusChange.onCardStatusChange(audioData)) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public boolean addMore(IAddMoreAble addMoreAble) {
        boolean isSuc = super.addMore(addMoreAble);
        if (addMoreAble instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader cursorLoader = (ServerPageCursorLoader) addMoreAble;
            // Cursor and hasNext are taken from the page just loaded, so isNewerVersion and
            // getCursor reflect the latest response.
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
        return isSuc;
    }

    @Override
    public int getHasNext() {
        return hasNext;
    }

    @Override
    protected void parseCard(JSONObject jsonObjectCard, JSONObject dataJson) {
        try {
            // getString throws when "type" is missing; the catch at the end logs it and the card
            // is skipped.
            String type = jsonObjectCard.getString("type");
            String lowerType = type.toLowerCase();

            // Header cards are built only for the first page; a load-more response adds only
            // comment-list cards.
            if (!isLoadMorePage()) {
                // The lower-cased type is compared against lower-case literals, except
                // "fansEvent", which needs equalsIgnoreCase; data is read under the original key.
                if ("fansEvent".equalsIgnoreCase(lowerType)) {
                    JSONObject mDataJson = dataJson.optJSONObject(type);
                    if (mDataJson != null) {
                        addCommentCard(new FansVerticalAdvCard(this, "FansVerticalAdvCard", ctype), mDataJson, pereBookId);
                    }
                } else if ("topcommentlist".equals(lowerType)) { //置顶评论列表
                    JSONArray mDataJson = dataJson.optJSONArray(type);
                    if (mDataJson != null && mDataJson.length() != 0) {
                        addCommentCard(new FansClubTopCommentListCard(this, "BookclubTopCommentListCard", ctype), mDataJson, pereBookId);
                    }

                } else if ("specialcommentlist".equals(lowerType)) {
                    JSONArray mDataJson = dataJson.optJSONArray(type);
                    if (mDataJson != null && mDataJson.length() != 0) {
                        addCommentCard(new FansClubSpecilaCommentListCard(this, "BookclubSpecilaCommentListCard", ctype), mDataJson, pereBookId);
                    }
                } else if ("adactive".equals(lowerType)) {
                    JSONObject adObject = dataJson.optJSONObject(type);
                    if(adObject != null){
                        // An "adactive" object is shown with the same top-comment-list card as the
                        // pinned list.
                        addCommentCard(new FansClubTopCommentListCard(this, "BookclubTopCommentListCard", ctype), adObject, pereBookId);
                    }
                }
            }
            if ("commentlist".equals(lowerType)) {
                JSONArray mDataJson = dataJson.optJSONArray(type);
                if (mDataJson != null && mDataJson.length() != 0) {
                    for (int k = 0; k < mDataJson.length(); k++) {
                        JSONObject object = mDataJson.optJSONObject(k);
                        if (object != null) {
                            // "style" picks the card class through FansClubCardCreator and is 0
                            // when missing. A null card from the creator is skipped by
                            // addCommentCard, and "data" may be any JSON value the card accepts.
                            int showType = object.optInt("style");
                            Object data = object.opt("data");
                            BaseCommentCard card = FansClubCardCreator.createCard(this, showType, getCtype());
                            addCommentCard(card, data, pereBookId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(className2, e.getMessage());
        }
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public String buildRequestUrl(Bundle objData) {
        String url = null;
        pereBookId = objData.getLong("URL_BUILD_PERE_BOOK_ID");
        int pageCtype = objData.getInt("CTYPE");
        boolean needFansClubHeader = objData.getBoolean("fansclub_need_header", true);
        int headerFlag = needFansClubHeader ? 1 : 0;
        String pageCursor = objData.getString("KEY_PAGE_CURSOR");
        // Only the bundle's KEY_PAGE_CURSOR goes into the URL, not the cursor field. Example: no
        // header, ctype 2, cursor "c1" gives
        // "comment/bookcomments?tab=0&book=0&ctype=2&cursor=c1".
        url = "comment/bookcomments?tab=0&book=" + headerFlag + "&ctype=" + pageCtype
                + (!TextUtils.isEmpty(pageCursor) ? "&cursor=" + pageCursor : "");
        return new NativeAction(objData).buildUrl(OldServerUrl.SERVER_URL, url);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabFeed.class;
    }

    @Override
    public void onPageBound(NativeBasePage page) {
        super.onPageBound(page);
        if (page instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader cursorLoader = (ServerPageCursorLoader) page;
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
        // Limit state is copied from the old page only if that page got a commentLimit object;
        // otherwise this page keeps its own values.
        if (page instanceof NativeServerPageOfFansClubTabFeed) {
            NativeServerPageOfFansClubTabFeed oldPage = (NativeServerPageOfFansClubTabFeed) page;
            if (oldPage.hasCommentLimit) {
                //评论限制内容
                commentLimitMsg = ((NativeServerPageOfFansClubTabFeed) page).commentLimitMsg;
                checkResult = ((NativeServerPageOfFansClubTabFeed) page).checkResult;
                fansLimit = ((NativeServerPageOfFansClubTabFeed) page).fansLimit;
                fansLevel = ((NativeServerPageOfFansClubTabFeed) page).fansLevel;
                isBlack = ((NativeServerPageOfFansClubTabFeed) page).isBlack;
                blackExpireTime = ((NativeServerPageOfFansClubTabFeed) page).blackExpireTime;
            }
        }
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        super.applyJson(jsonObject);
        hasNext = jsonObject.optInt("hasNext");
        cursor = jsonObject.optString("cursor");

        // When an object is absent, the existing values are left untouched rather than reset.
        // Inside a present object, a missing checkResult defaults to true and missing fans or
        // fansLevel to 0.
        JSONObject commentLimitObj = jsonObject.optJSONObject("commentLimit");
        if (commentLimitObj != null) {
            commentLimitMsg = commentLimitObj.optString("msg");
            checkResult = commentLimitObj.optBoolean("checkResult", true);
            hasCommentLimit = true;

            JSONObject limitObj = commentLimitObj.optJSONObject("limit");
            if(limitObj != null){
                fansLimit = limitObj.optLong("fans", 0);
                fansLevel = limitObj.optInt("fansLevel", 0);
            }
        }

        JSONObject blackUserObj = jsonObject.optJSONObject("blackUser");
        if(blackUserObj != null){
            isBlack = blackUserObj.optBoolean("isBlack", false);
            // expireTime is 0 when missing.
            blackExpireTime = blackUserObj.optLong("expireTime");
        }
    }

    public void addLocalComment(String commentId, String commentJson) {
        try {
            JSONObject object = new JSONObject(commentJson);
            Long bid = arguments.getLong("URL_BUILD_PERE_BOOK_ID");
            String title = object.optString("title");
            String content = object.optString("content");
            float score = (float) object.optDouble("score", 0);
            JSONArray imgurls = object.optJSONArray("imgurls");

            // createTopicCard gives every topic card the "signal_commonlist" more-url, so the
            // first such card marks where the listed comments start and the new comment lands just
            // above it. With none, insertCard clamps MAX_VALUE to the end of the list. Invalid
            // commentJson throws, the error is printed, and nothing is inserted.
            int index = findCardIndex("signal_commonlist");
            if (index == -1) {
                index = Integer.MAX_VALUE;
            }
            insertCard(index, buildFakeComment(commentId, bid, title, content, score, imgurls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在针对书评进行操作后，需要主动进行删除的操作
     */
    public int removeCommentById(String commentId) {
        return removeCardById(commentId);
    }

    protected JSONObject buildFakeComment(String commentid, Long bid, String title, String content, float score, JSONArray imgUrls) {
        // Builds a comment object from local input for createTopicCard: replyid "client_fake",
        // zero agree, disagree and top counts, and both timestamps set to the current time.
        long createTime = Calendar.getInstance().getTimeInMillis();
        String bookId = String.valueOf(bid);
        JSONObject json = new JSONObject();
        JSONObject userObj = new JSONObject();

        try {
            json.put("createTimeStamp", createTime);
            json.put("commentid", commentid);
            json.put("lastreplytime", 0);
            json.put("createtime", System.currentTimeMillis());
            json.put("disagree", 0);
            json.put("content", content);
            json.put("replyid", "client_fake");
            json.put("agreestatus", -1);
            json.put("status", 6);
            json.put("bid", bookId);
            json.put("title", title);
            json.put("platformname", "Android客户端");

            JSONObject scoreObj = new JSONObject();
            scoreObj.put("score", score);
            json.put("scoreInfo", scoreObj);

            // The user object is filled only when someone is logged in; otherwise an empty "user"
            // object is stored.
            LoginUser loginUser = LoginManager.getLoginUser();
            if (LoginManager.isLogin()) {
                userObj.put("uid", loginUser.getUid());
                userObj.put("nickname", loginUser.getNickname());
                userObj.put("icon", loginUser.getAvatarUrl());
                userObj.put("userlevel", -1);
                userObj.put("fanslevel", -1);
                userObj.put("activelevel", 0);
                userObj.put("isauthor", 0);
            }
            json.put("user", userObj);

            json.put("agree", 0);
            json.put("top", 0);
            json.put("imgurls", imgUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void insertCardAt(final int atIndex, JSONObject fakeObject) {
        insertCard(atIndex, fakeObject);
    }

    @Nullable
    protected BaseCommentCard createTopicCard(JSONObject fakeObject) {
        FansClubTopicCard card = new FansClubTopicCard(this, "BookClubTopicCard", ctype);
        // This more-url is what findCardIndex searches for in addLocalComment, so local comments
        // are placed ahead of earlier topic cards.
        card.setMoreUrl("signal_commonlist");
        // Returns null when fillData rejects the object, and insertCard then does nothing.
        if (card.fillData(fakeObject)) {
            card.setEventListener(getEventListener());
            return card;
        }

        return null;
    }

    public int findCardIndex(String url) {
        int cardListSize = this.cards.size();

        int index = -1;
        for (int i = 0; i < cardListSize; i++) {
            // Every card is cast to BaseCommentCard. The first card whose more-url equals url
            // wins, and -1 means no match; url must not be null.
            if (url.equals(((BaseCommentCard) this.cards.get(i)).getMoreUrl())) {
                index = i;
                break;
            }
        }

        return index;
    }

}
