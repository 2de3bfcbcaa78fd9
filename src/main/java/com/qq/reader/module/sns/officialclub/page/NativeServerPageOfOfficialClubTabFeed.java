/*
 * Builds the feed tab of an official club page from server JSON and keeps its card list in step
 * with local posting. parseCard turns each section into cards. The top, special and adactive
 * sections are handled only on the first page, while the comment list is handled on every page,
 * where each entry's style picks a card through createCardByStyle. postComment inserts a locally
 * built comment as a topic card, removeCard drops a card by comment id, and loadFailedCards puts
 * cards for failed post tasks at the top, replacing the ones it added before. onActivityResult
 * hands returned audio data to the first question card that accepts it.
 */
package com.qq.reader.module.sns.officialclub.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.sns.officialclub.card.OffiClubTopicCard;
import com.qq.reader.module.sns.officialclub.card.OfficlubSpecilaCommentListCard;
import com.qq.reader.module.sns.officialclub.card.OfficlubTopCommentListCard;
import com.qq.reader.module.sns.officialclub.creator.ICardCreator;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabFeed;
import com.qq.reader.module.sns.question.card.AuthorAskCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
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

public class NativeServerPageOfOfficialClubTabFeed extends NativeServerPageOfOfficialClub implements ICardCreator {

    public NativeServerPageOfOfficialClubTabFeed(Bundle bundle) {
        super(bundle);
    }

    /**
     * Remembers exactly which cards loadFailedCards added, so the next call can take those out
     * again.
     */
    private ArrayList<BaseCard> failedCards = new ArrayList<>();

    @Override
    protected void parseCard(JSONObject card,JSONObject dataJson) {
        try {
            // A missing "type" throws here and the section is skipped by the catch below. Section
            // data is looked up by the original-case type, while the comparisons use the
            // lower-case copy.
            String cardType = card.getString("type");
            String type = cardType.toLowerCase();
            // These sections are only built on the first page, never on load-more pages.
            if (!isLoadMorePage()) {
                if ("topcommentlist".equals(type)) {
                    JSONArray comments = dataJson.optJSONArray(cardType);
                    if (comments != null && comments.length() != 0) {
                        OfficlubTopCommentListCard topCard = new OfficlubTopCommentListCard(this, "OfficlubTopCommentListCard",ctype);
                        addCard(topCard, comments,bookId);
                    }
                }else if("specialcommentlist".equals(type)) {
                    JSONArray comments = dataJson.optJSONArray(cardType);
                    if (comments != null && comments.length() != 0) {
                        OfficlubSpecilaCommentListCard topCard = new OfficlubSpecilaCommentListCard(this, "OfficlubSpecilaCommentListCard",ctype);
                        addCard(topCard, comments, bookId);
                    }

                } else if ("adactive".equals(type)) {
                    JSONObject adactive = dataJson.optJSONObject(cardType);


                    // The adactive object goes through the same top-comment card class, passed as
                    // an object rather than an array.
                    if (adactive != null ) {
                        //添加数据
                        OfficlubTopCommentListCard topCard = new OfficlubTopCommentListCard(this, "OfficlubTopCommentListCard",ctype);
                        //添加到底层管理list中
                        addCard(topCard,adactive,bookId);

                    }


                }
            }
            // The comment list is parsed on first and load-more pages alike, one card per entry.
            if ("commentlist".equals(type)) {
                JSONArray comments = dataJson.optJSONArray(cardType);
                if (comments == null || comments.length() == 0) {
                    return;
                }
                for (int i = 0; i < comments.length(); ++i) {
                    JSONObject json = comments.optJSONObject(i);
                    if (json != null) {
                        int style = json.optInt("style");
                        Object jsonData = json.opt("data");
                        // An unknown style yields null, which addCard skips, so that entry is
                        // silently dropped.
                        BaseCommentCard commentCard = createCardByStyle(this, style, getCtype());
                        addCard(commentCard, jsonData, bookId);
                    }

                }
            }
        } catch (Exception e) {
            Logger.e(className2, e.getMessage());
        }
    }

    @Override
    public String buildRequestUrl(Bundle mArgs) {
        NativeAction action = new NativeAction(mArgs);
        return action.buildUrl("nativepage/comment/indexforcommonzone?");
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfOfficialClubTabFeed.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler mHandler) {
        super.onActivityResult(requestCode, resultCode, data, mHandler);
        if (requestCode == 1006) {
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle != null) {

                AudioData audioData =
                        bundle.getParcelable("AUDIO_DATA");
                //遍历列表,寻找问答
                for (BaseCard card : cards) {
                    // The loop stops at the first question card whose onCardStatusChange returns
                    // true. Any card typed "question" must implement IOnCardStatusChange, because
                    // the cast sits outside the try.
                    if ("question".equalsIgnoreCase(card.getType().toLowerCase())) {
                        IOnCardStatusChange questionCard = (IOnCardStatusChange) card;
                        try {
                            if (questionCard.onCardStatusChange(audioData)) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Style 1 gives the topic card from createTopicCard (which subclasses may override), 3 an
     * AuthorSayNewCard of type "question", 2 an AuthorAskCard of type "author", and any other
     * style null.
     */
    public BaseCommentCard createCardByStyle(NativeCommonServerPage page, int style, int ctype) {
        BaseCommentCard card = null;
        switch (style) {
            case 1:
                card = createTopicCard();
                break;
            case 3:
                card = new AuthorSayNewCard(page, "question", ctype);
                break;
            case 2:
                card = new AuthorAskCard(page, "author", ctype);
                break;
            default:
                break;
        }
        return card;
    }

    @Nullable
    protected BaseCommentCard createTopicCard(){
        BaseCommentCard card = new OffiClubTopicCard(this, "OffiClubTopicCard", ctype);
        card.setMoreUrl("signal_commonlist");
        return card;
    }

    /**
     * Returns the index of the first card whose more-url equals cardId, or -1. Every card in the
     * list must be a BaseCommentCard, or the cast throws.
     */
    public int indexOfCardById(String cardId) {
        int count = cards.size();
        for (int i = 0; i < count; i++) {
            BaseCommentCard base = (BaseCommentCard) this.cards.get(i);
            if (cardId.equals(base.getMoreUrl())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The book id comes from the page arguments rather than the field. Invalid JSON or any other
     * exception is printed, and then nothing is inserted.
     */
    public void postComment(String postId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            long bookId = arguments.getLong("URL_BUILD_PERE_BOOK_ID");
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            float score = (float) jsonObject.optDouble("score", 0);
            JSONArray images = jsonObject.optJSONArray("imgurls");

            //先插入一条
            int offset = indexOfCardById("signal_commonlist");

            // Without a topic card, MAX_VALUE is clamped by insertCard to the list end; for
            // example, with 4 cards it lands at index 4. Otherwise the new card takes the first
            // topic card's position. Because the new card carries the same marker, later posts go
            // above it.
            if (offset == -1) {
                offset = Integer.MAX_VALUE;
            }
            JSONObject fakeComment = buildFakeComment(postId, bookId, title, content, score, images);
            insertComment(offset, fakeComment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int removeCard(String commentId) {
        return removeCommentCard(commentId);
    }

    /**
     * Returns -1 for an empty id or when no card matches. The counter goes up before the compare,
     * so on a match it equals the index of the removed card. Cards are matched by getRightText,
     * and every card must be a BaseCommentCard.
     */
    private int removeCommentCard(String commentId) {
        int result = -1;
        if (TextUtils.isEmpty(commentId)) {
            return result;
        }
        Iterator<BaseCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            BaseCommentCard card = (BaseCommentCard) iterator.next();
            result++;
            if (commentId.equals(card.getRightText())) {
                iterator.remove();
                return result;
            }
        }
        return -1;
    }

    //插入一个模拟评论的json数据 发表评论用，伪造数据。
    protected JSONObject buildFakeComment(String postId, Long bookId, String title, String content, float score, JSONArray images) {
        // Both createTimeStamp and createtime hold epoch milliseconds, read moments apart from two
        // clocks.
        long createTime = Calendar.getInstance().getTimeInMillis();
        String bid = String.valueOf(bookId);
        JSONObject _fakeComment = new JSONObject();
        JSONObject _fakeUser = new JSONObject();
        try {
            _fakeComment.put("createTimeStamp", createTime);
            _fakeComment.put("commentid", postId);
            _fakeComment.put("lastreplytime", 0);
            _fakeComment.put("createtime", System.currentTimeMillis());
            _fakeComment.put("disagree", 0);
            _fakeComment.put("content", content);
            _fakeComment.put("replyid", "client_fake");
            _fakeComment.put("agreestatus", -1);
            _fakeComment.put("status", 6);
            _fakeComment.put("bid", bid);
            _fakeComment.put("title", title);
            _fakeComment.put("platformname", "Android客户端");
            JSONObject scoreJsonObj = new JSONObject();
            scoreJsonObj.put("score", score);
            _fakeComment.put("scoreInfo", scoreJsonObj);
            final LoginUser loginUser = LoginManager.getLoginUser();
            // When no user is logged in, the user object stays empty but is still attached to the
            // comment.
            if (LoginManager.isLogin()) {
                _fakeUser.put("uid", loginUser.getUid());
                _fakeUser.put("nickname", loginUser.getNickname());
                _fakeUser.put("icon", loginUser.getAvatarUrl());
                _fakeUser.put("userlevel", -1);
                _fakeUser.put("fanslevel", -1);
                _fakeUser.put("activelevel", 0);
                _fakeUser.put("isauthor", 0);
            }
            _fakeComment.put("user", _fakeUser);
            _fakeComment.put("agree", 0);
            _fakeComment.put("top", 0);
            _fakeComment.put("imgurls", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _fakeComment;
    }

    public void insertComment(int position, JSONObject comment) {
        JSONObject result = comment;
        insertTopicCard(position, result);
    }

    /**
     * Uses createTopicCard, so the Hot subclass inserts its own card class here.
     */
    private void insertTopicCard(int position, JSONObject comment) {
        BaseCommentCard card = createTopicCard();
        insertCard(position, card, comment, bookId);
    }

    /**
     * Cards are removed from the list by identity and from cardMap by their card id.
     */
    private void removeFailedCards() {
        for (BaseCard card : failedCards) {
            cards.remove(card);
            cardMap.remove(card.getCardId());
        }
        failedCards.clear();
    }

    /**
     * Removing the previous failed cards first keeps repeated calls from stacking duplicates. A
     * PostTopicTask built from this book id and ctype is what getFailedTasks is given to select
     * the tasks.
     */
    public void loadFailedCards() {
        removeFailedCards();
        PostTopicTask task = new PostTopicTask(null, String.valueOf(bookId), ctype);
        ArrayList<ReaderTask> readerTasks = ReaderTaskFailedManager.getInstance().getFailedTasks(task);
        Logger.d("fail", "addFailedcard " + readerTasks.size());
        for (ReaderTask readerTask : readerTasks) {
            FansClubFailedTopicCard card = new FansClubFailedTopicCard(this, "FansClubFailedTopicCard", ctype);
            Logger.e("Native", "=addTempCards=" + readerTask.getTaskKey());
            if (readerTask instanceof PostTopicTask) {
                card.setFailedText(((PostTopicTask) readerTask).getErrorMsg());
            }
            card.setCardId(readerTask.getTaskKey());
            card.bindTask(readerTask, bookId);
            card.setEventListener(getEventListener());
            // Each card goes in at index 0, so the last task in the returned list ends up at the
            // very top.
            cards.add(0, card);
            cardMap.put(card.getCardId(), card);
            failedCards.add(card);
        }
    }

}
