/*
 * Page that loads an author's comments, replies or ideas, chosen by the KEY_ACTIONTAG argument,
 * and turns the response into cards. buildRequestUrl records the tag in actionTag and picks the
 * endpoint. getFragmentClass reads that recorded tag, so it depends on buildRequestUrl having run
 * first. applyJson rebuilds the cards, then loads the category list from an asset file into a
 * static PageRankInfo shared by every instance. onActivityResult patches or removes comment and
 * idea cards after a comment action returns, then posts message 7000002 to the given handler.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleNoteIdeaCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForNoteIdeaList;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class NativeServerAllCommentPage extends NativeServerPage {

    /**
     * Set by buildRequestUrl and null before it, in which case getFragmentClass falls back to the
     * generic fragment.
     */
    private String actionTag;

    /**
     * Parsed at most once per process and shared by all instances. This static hides the inherited
     * rankInfo, which initActionTags assigns explicitly.
     */
    private static PageRankInfo rankInfo;

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Any
     * exception is printed, and null is returned.
     */
    private String readAssetText() {
        InputStream in = null;
        try {
            in = ReaderApplication.getApplicationImp().getResources().getAssets().open("all_comment_action_tags.txt");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            String text = new String(buffer, "UTF-8");
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 初始化“切换类别”数据(从assets文件加载)
     *
     * @throws JSONException e
     */
    private void initActionTags() throws JSONException {
        // Parsing happens only on the first call. Later calls reuse the shared object and only
        // refresh which tag is selected.
        if (rankInfo == null) {
            String actionTagTxt = readAssetText();
            JSONObject json = new JSONObject(actionTagTxt);
            rankInfo = new PageRankInfo();
            rankInfo.parseData(json);
        }
        // 设置当前页面的标签
        if (arguments != null) {
            String tag = arguments.getString("KEY_ACTIONTAG");
            final List<PageRankInfo.ActionTag> tags = rankInfo.getActionTags();
            // Every tag is cleared first, so only the one equal to KEY_ACTIONTAG stays selected,
            // and none is selected when nothing matches. Because the object is shared, this
            // overwrites the selection made for any other page.
            for (int i = 0; i < tags.size(); i++) {
                PageRankInfo.ActionTag at = tags.get(i);
                at.selected = false;
                if (at.tag.equals(tag)) {
                    at.selected = true;
                }
            }
        }
        // Exposes the shared info through the base page's field.
        super.rankInfo = rankInfo;
    }

    // 添加前台评论操作后的更新逻辑代码------Begin
    public NativeServerAllCommentPage(Bundle mBundle) {
        super(mBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // Only successful results are handled. The card is looked up by the returned comment id,
        // and cards that are neither topic nor idea cards are left untouched.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            String act = b.getString("operation_comment_action");
            String commentId = b.getString("operation_comment_id");
            if (!TextUtils.isEmpty(commentId)) {
                BaseCard card = this.cardMap.get(commentId);
                if (card != null) {
                    if (!(card instanceof BookClubTopicCard) && !(card instanceof SingleNoteIdeaCard)) {
                        return;
                    }
                    // Removing the card from both the list and the map keeps them consistent, so a
                    // later lookup by this id finds nothing.
                    if (act.equalsIgnoreCase("operation_comment_action_del")) {
                        this.cards.remove(card);
                        this.cardMap.remove(commentId);
                        handler.sendMessage(handler.obtainMessage(7000002));
                    } else if (act.equalsIgnoreCase("operation_comment_action_edit")) {
                        if (card instanceof BookClubTopicCard) {
                            BookClubTopicCard scard = (BookClubTopicCard) card;
                            // Bundle.getInt returns 0 for an absent key, so a missing extra sets
                            // the count to 0. The thresholds keep a field unchanged only for
                            // sentinel values: agree -1 leaves agreeCount as is, and agreeStatus
                            // -10 or lower leaves agreeStatus as is.
                            int agree = b.getInt("operation_comment_action_edit_agree");
                            if (agree > -1) {
                                scard.agreeCount = agree;
                            }
                            int agreeStatus = b.getInt("operation_comment_action_edit_agreestatus");
                            if (agreeStatus > -10) {
                                scard.agreeStatus = agreeStatus;
                            }
                            int replyCount = b.getInt("operation_comment_action_edit_reply");
                            if (replyCount > -1) {
                                scard.replyCount = replyCount;
                            }
                        } else {
                            // 其它情况(编辑点评[思])，需要刷新后台数据
                            this.getArguments().putBoolean("need_reload", true);
                        }
                        // Both edit branches notify the handler. The idea-card branch patches
                        // nothing locally and relies on the need_reload flag set just above.
                        handler.sendMessage(handler.obtainMessage(7000002));
                    }
                }
            }
        }
    }

    // 添加前台评论操作后的更新逻辑代码------End

    @Override
    public String buildRequestUrl(Bundle extra) {
        // The path built below is resolved against OldServerUrl.BASE_URL.
        NativeAction mNativeAction = new NativeAction(arguments);
        StringBuffer mUrl = new StringBuffer("");

        // 基于Tag构建url
        actionTag = arguments.getString("KEY_ACTIONTAG");
        String authorId = arguments.getString("AUTHORPAGE_KEY_AUTHORID");
        // Tag 2 requests ideas, 1 replies and 0 comments. For example, tag 0 with authorId 42
        // gives manitoComments?authorId=42&platform=1. Any other tag passes an empty path with the
        // host.
        if ("2".equals(actionTag)) {
            mUrl.append("getManitoIdea?authorId=" + authorId + "&platform=1");
        } else if ("1".equals(actionTag)) {
            mUrl.append("manitoReplies?authorId=" + authorId + "&platform=1");
        } else if ("0".equals(actionTag)) {
            mUrl.append("manitoComments?authorId=" + authorId + "&platform=1");
        }
        return mNativeAction.toUrlWithHost(OldServerUrl.BASE_URL, mUrl.toString());
    }

    @Override
    public void applyJson(JSONObject json) {
        try {
            // Rebuilt from scratch on each fill. Comment and idea cards are registered in cardMap;
            // reply cards go into the list only.
            cards.clear();
            cardMap.clear();

            JSONArray replyList = json.optJSONArray("replylist");
            JSONArray commentList = json.optJSONArray("commentlist");

            JSONArray ideaList = json.optJSONArray("ideaList");

            // The three arrays are appended in a fixed order: replies, then comments, then ideas.
            if (replyList != null && replyList.length() > 0) {
                for (int i = 0; i < replyList.length(); i++) {
                    JSONObject cardJson = replyList.optJSONObject(i);
                    // Reply cards stay out of cardMap, so onActivityResult can never find them by
                    // comment id.
                    BaseCard card = new CommonReplyCard(this, "BIG_GOD_REPLY", 0);
                    card.fillData(cardJson);
                    card.setEventListener(getEventListener());
                    this.cards.add(card);
                }
            }
            if (commentList != null && commentList.length() > 0) {
                for (int i = 0; i < commentList.length(); i++) {
                    JSONObject cardJson = commentList.optJSONObject(i);
                    BaseCard card = new BookClubTopicCard(this, "commentCard", 0, 0);
                    card.fillData(cardJson);
                    card.setEventListener(getEventListener());
                    // onActivityResult looks cards up in this map by the returned comment id.
                    this.cardMap.put(card.getCardId(), card);
                    this.cards.add(card);
                }
            }

            if (ideaList != null && ideaList.length() > 0) {
                for (int i = 0; i < ideaList.length(); i++) {
                    JSONObject ops = ideaList.optJSONObject(i);
                    SingleNoteIdeaCard card = new SingleNoteIdeaCard(this, "ideaCard");
                    card.setLineLimits(5, 2);
                    card.fillData(ops);
                    card.setEventListener(getEventListener());
                    this.cardMap.put(card.getCardId(), card);
                    this.cards.add(card);
                }
            }

            // A missing pagestamp gives version 0, since optLong defaults to 0.
            this.jsonString = json.toString();
            this.version = json.optLong("pagestamp");
            // Runs after all cards are built, so a failure while loading the tags still leaves the
            // new cards in place.
            this.initActionTags();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void reportOrigin(int origin) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The int origin is sent as its decimal string, e.g. 3 becomes "3".
        hashMap.put("origin", origin + "");
        RDM.stat("event_Z79", hashMap, ReaderApplication.getApplicationImp());
    }

    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        // Tag 2 (ideas) gets the idea-list fragment. Every other tag, including null before any
        // URL is built, gets the generic fragment.
        if ("2".equals(actionTag)) {
            return NativePageFragmentForNoteIdeaList.class;
        }
        return NativePageFragmentforOther.class;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Paging is switched off, so the page shows only what one response returns.
        return false;
    }


}
