/*
 * Renders a fans-club card listing featured comments or activity entries, one row each. parseData
 * turns the response into SpecialCommentListCardItem objects in the card's item list, each
 * optionally wrapping a CommentItem filled by parseData4. attachView then rebuilds the container,
 * inflating one row per item through createCommentView. Tapping a row that has a comment opens the
 * reply page for that comment through a NativeAction bundle; a row with only an activity opens its
 * qurl instead. Parsing a comment can also change the card's cardType, which the reply page later
 * receives as CTYPE.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ReplyNode;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansClubTopCommentListCard extends BaseCommentCard {

    public ArrayList<ReplyNode> replyNodes = new ArrayList(3);
    private LinearLayout commentContainer;

    /**
     * Holds one comment as parsed from JSON; agreeStatus starts at -1 and hasReward at false until
     * parseData4 overwrites them.
     */
    class CommentItem {
        int agree;
        int agreeStatus;
        int authorTag;
        int better;
        long bid;
        String commentId;
        String content;
        long createTime;
        boolean hasReward;
        int icon;
        long lastReplyTime;
        int replyCount;
        int reward;
        int status;
        String title;
        int type;
        UserNode user;
        int subtype;

        CommentItem() {
            this.agreeStatus = -1;
            this.hasReward = false;
        }

        /**
         * Does nothing for null input. Missing keys fall back to zero from optInt/optLong and to
         * an empty string from optString, so title and content are never null afterwards.
         */
        public void parseData4(JSONObject json) {
            if (json != null) {
                this.type = json.optInt("type");
                this.icon = json.optInt("icon");
                this.title = json.optString("title");
                this.content = json.optString("content");
                this.user = new UserNode(json.optJSONObject("user"));
                this.subtype = json.optInt("subtype");
                // Overwrites the enclosing card's cardType when "ctype" is present and keeps the
                // current value otherwise; every parsed comment does this, so with several
                // comments the last one carrying ctype wins.
                FansClubTopCommentListCard.this.cardType = json.optInt("ctype", FansClubTopCommentListCard.this.cardType);
                // HTML markup and entities are reduced to plain text; a failure here is only
                // logged, leaving the raw strings in place.
                try {
                    this.content = Html.fromHtml(this.content).toString();
                    this.title = Html.fromHtml(this.title).toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A comment without a title shows its content as the title, e.g. title "" and
                // content "hello" gives title "hello".
                if (TextUtils.isEmpty(this.title)) {
                    this.title = this.content;
                }
                this.better = json.optInt("better");
                this.authorTag = json.optInt("authortag");
                this.agree = json.optInt("agree");
                this.replyCount = json.optInt("replycount");
                this.commentId = json.optString("commentid");
                this.bid = json.optLong("bid");
                this.createTime = json.optLong("createtime");
                this.lastReplyTime = json.optLong("lastreplytime");
                this.status = json.optInt("status");
                this.agreeStatus = json.optInt("agreestatus");
                // hasReward is true only for a reward above zero; a reward of 0 or below, or a
                // missing key, leaves it false, and a missing key also forces reward to 0.
                if (json.has("reward")) {
                    this.reward = json.optInt("reward");
                    if (this.reward > 0) {
                        this.hasReward = true;
                    } else {
                        this.hasReward = false;
                    }
                } else {
                    this.hasReward = false;
                    this.reward = 0;
                }
            }
        }
    }

    /**
     * One row of the card: a comment, an activity with title and qurl, or both; createCommentView
     * and the click handler prefer the comment when it is present.
     */
    class SpecialCommentListCardItem extends Item {
        CommentItem comment;
        int icon;
        String qurl;
        String title;
        int type;

        SpecialCommentListCardItem() {
        }

        /**
         * Reads "comment" into a CommentItem and "active" into title and qurl; either block may be
         * absent, leaving comment null or title and qurl null.
         */
        public void parseData(JSONObject obj) {
            JSONObject commentObj = obj.optJSONObject("comment");
            if (commentObj != null) {
                this.comment = new CommentItem();
                this.comment.parseData4(commentObj);
            }
            JSONObject activeObj = obj.optJSONObject("active");
            if (activeObj != null) {
                this.title = activeObj.optString("title");
                this.qurl = activeObj.optString("qurl");
            }
            this.type = obj.optInt("type");
            this.icon = obj.optInt("icon");
        }
    }

    public FansClubTopCommentListCard(NativeBasePage bindPage, String position, int type) {
        super(bindPage, position, type);
        setCardId(position);
    }

    /**
     * Converts dp to pixels with the app's display density, adding 0.5 before truncating so the
     * result rounds to nearest, e.g. 1dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2px.
     */
    private static int dpToPx(float dp) {
        return (int) ((dp * ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the inflated row, which attachView uses without a null check.
     */
    private View createCommentView(final SpecialCommentListCardItem commentItem) {
        View commentItemView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.bookclub_speciallist_item, null);
        if (commentItemView != null) {
            ImageView ico = (ImageView) commentItemView.findViewById(R.id.speciialcommenticon);
            TextView title = (TextView) commentItemView.findViewById(R.id.speciialcommenttitle);
            if (commentItem.comment != null) {
                if (!TextUtils.isEmpty(commentItem.comment.title)) {
                    // Caps the title width at screen width minus 52dp, e.g. a 1080px screen at
                    // density 3 gives 1080 - 156 = 924px.
                    title.setMaxWidth(YWDeviceUtil.getScreenWidth() - dpToPx(52.0f));
                    Spanned spanned = Html.fromHtml(commentItem.comment.title);
                    // Writes the plain-text title back into the item, so later binds read the
                    // already converted string.
                    commentItem.comment.title = spanned.toString();
                    // Emotion codes in the title are turned into images sized to the TextView's
                    // text size.
                    title.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), commentItem.comment.title, title.getTextSize()));
                }
            } else if (!TextUtils.isEmpty(commentItem.title)) {
                title.setMaxWidth(YWDeviceUtil.getScreenWidth() - dpToPx(52.0f));
                commentItem.title = Html.fromHtml(commentItem.title).toString();
                title.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), commentItem.title, title.getTextSize()));
            }
            commentItemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Comment rows take priority over qurl; a row with neither does nothing beyond
                    // click tracking.
                    if (commentItem.comment != null) {
                        long bid = commentItem.comment.bid;
                        String commentId = commentItem.comment.commentId;
                        String uid = commentItem.comment.user.uid;
                        // The bundle keys select the bookclubreply page and pass the book id,
                        // comment id, author uid, the card's type and a page title; all are set
                        // before execute runs.
                        Bundle bundle = new Bundle();
                        NativeAction action = new NativeAction(bundle);
                        bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                        bundle.putInt("CTYPE", FansClubTopCommentListCard.this.getCardType());
                        bundle.putLong("URL_BUILD_PERE_BOOK_ID", bid);
                        bundle.putString("COMMENT_ID", commentId);
                        bundle.putString("PARA_TYPE_COMMENT_UID", uid);
                        bundle.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                        action.execute(FansClubTopCommentListCard.this.getEvnetListener());
                        // Only the comment branch reports this stat event, not the qurl branch.
                        FansClubTopCommentListCard.this.reportEntryClick();
                    } else if (!TextUtils.isEmpty(commentItem.qurl)) {
                        try {
                            URLCenter.excuteURL(FansClubTopCommentListCard.this.getEvnetListener().getFromActivity(), commentItem.qurl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Click tracking runs on every tap, whichever branch was taken.
                    EventTrackAgent.onClick(view);
                }
            });
        }
        return commentItemView;
    }

    protected void reportEntryClick() {
        RDM.stat("event_Z280", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Clears the container and adds a fresh row per item, so rebinding never duplicates rows;
     * every item is cast to SpecialCommentListCardItem.
     */
    public void attachView() {
        this.commentContainer = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.container);
        this.commentContainer.removeAllViews();
        int i = 0;
        for (Item commentItem : getItemList()) {
            int i2;
            SpecialCommentListCardItem item = (SpecialCommentListCardItem) commentItem;
            View commentItemView = createCommentView(item);
            View bottomLine = commentItemView.findViewById(R.id.bottomline);
            // Only the last row's bottom line is VISIBLE (0); all others are GONE (8). With three
            // items, indexes 0 and 1 hide it and index 2 shows it.
            if (i == getItemList().size() - 1) {
                i2 = 0;
            } else {
                i2 = 8;
            }
            bottomLine.setVisibility(i2);
            this.commentContainer.addView(commentItemView);
            i++;
        }
    }

    /**
     * A "data" array replaces the items with one per object element, skipping non-objects, and
     * returns true even when the array is empty. Without "data" but with an "active" object, the
     * root itself is parsed as a single item. With neither, it returns false and leaves the
     * existing items untouched.
     */
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONArray de = jsonObject.optJSONArray("data");
        if (de != null) {
            getItemList().clear();
            for (int i = 0; i < de.length(); i++) {
                JSONObject json = de.optJSONObject(i);
                if (json != null) {
                    SpecialCommentListCardItem item = new SpecialCommentListCardItem();
                    item.parseData(json);
                    getItemList().add(item);
                }
            }
            return true;
        } else if (jsonObject.optJSONObject("active") == null) {
            return false;
        } else {
            getItemList().clear();
            SpecialCommentListCardItem item2 = new SpecialCommentListCardItem();
            // The root object is passed whole, so its own "comment", "active", "type" and "icon"
            // keys fill the single item.
            item2.parseData(jsonObject);
            getItemList().add(item2);
            return true;
        }
    }

    public int getResLayoutId() {
        return R.layout.bookclubspecailcommentlayout;
    }
}
