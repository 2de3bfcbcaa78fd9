/*
 * Shows a vertical list of highlighted comments, one row per entry of the "data" array. parseData
 * rebuilds the item list, wrapping each JSON entry in a SpecialCommentListCardItem whose nested
 * CommentItem holds the decoded comment. attachView clears the container and inflates one row per
 * item, showing the bottom line only under the last one. Tapping a row opens the reply page for
 * that comment through a NativeAction and records a stat through reportCommentClick.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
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

public class FansClubSpecilaCommentListCard extends BaseCommentCard {

    private LinearLayout container;

    /**
     * Holder for one comment's fields, filled by parseData3 from the comment JSON.
     */
    class CommentItem {
        UserNode user;
        String commentId;
        long bookId;
        int type;
        int status;
        long createTime;
        int better;
        int authorTag;
        int replyCount;
        int agree;
        long lastReplyTime;
        String title;
        String content;
        /**
         * The -1 default survives only when parseData3 is given no object; otherwise optInt
         * replaces it, with 0 for a missing agreestatus.
         */
        int agreeStatus = -1;
        int icon;
        int subType;
        boolean hasReward = false;
        int reward;

        /**
         * A null object leaves every field at its default. Title and content are decoded from HTML
         * to plain text, and an empty title falls back to the content, so a row with only content
         * still shows text. The user node is always created, even from a missing user object,
         * which the row click relies on when it reads user.uid.
         */
        public void parseData3(JSONObject jSONObject) {
            if (jSONObject != null) {
                this.type = jSONObject.optInt("type");
                this.icon = jSONObject.optInt("icon");
                this.title = jSONObject.optString("title");
                this.content = jSONObject.optString("content");
                this.user = new UserNode(jSONObject.optJSONObject("user"));
                this.subType = jSONObject.optInt("subtype");
                try {
                    // Decoding errors are printed and the raw strings are kept; the title fallback
                    // below still runs.
                    this.content = Html.fromHtml(content).toString();
                    this.title = Html.fromHtml(title).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(this.title))
                    this.title = this.content;
                this.better = jSONObject.optInt("better");
                this.authorTag = jSONObject.optInt("authortag");
                this.agree = jSONObject.optInt("agree");
                this.replyCount = jSONObject.optInt("replycount");
                this.commentId = jSONObject.optString("commentid");
                this.bookId = jSONObject.optLong("bid");
                this.createTime = jSONObject.optLong("createtime");
                this.lastReplyTime = jSONObject.optLong("lastreplytime");
                this.status = jSONObject.optInt("status");
                this.agreeStatus = jSONObject.optInt("agreestatus");

                // hasReward is true only when the key exists and its value is positive; a reward
                // of 0 and a missing key both give false.
                if (jSONObject.has("reward")) {
                    reward = jSONObject.optInt("reward");
                    if (reward > 0) {
                        hasReward = true;
                    } else {
                        hasReward = false;
                    }
                } else {
                    hasReward = false;
                    reward = 0;
                }
            }
        }
    }

    class SpecialCommentListCardItem extends Item {
        CommentItem comment;
        int type;
        int icon;

        /**
         * comment stays null when the entry has no "comment" object; createItemView then skips the
         * title, and a tap on the row does nothing.
         */
        @Override
        public void parseData(JSONObject jSONObject) {
            JSONObject temp = jSONObject.optJSONObject("comment");
            if (temp != null) {
                this.comment = new CommentItem();
                this.comment.parseData3(temp);
            }
            this.type = jSONObject.optInt("type");
            this.icon = jSONObject.optInt("icon");
        }
    }

    public FansClubSpecilaCommentListCard(NativeBasePage bindPage, String cardId, int type) {
        super(bindPage, cardId, type);
        setCardId(cardId);
    }

    public ArrayList<ReplyNode> replyNodes = new ArrayList<>(3);

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel by adding 0.5
     * before truncating; e.g. 52 dp at density 3.0 is 156.5, which gives 156.
     */
    private static int dpToPx(final float dpValue) {
        final float scale = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private View createItemView(final SpecialCommentListCardItem item) {
        View view;
        view = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.bookclub_speciallist_item, null);
        if (view != null) {
            ImageView iconView = view.findViewById(R.id.speciialcommenticon);
            TextView titleView = view.findViewById(R.id.speciialcommenttitle);
            if (item.comment != null && !TextUtils.isEmpty(item.comment.title)) {
                // Caps the title width at the screen width less 52 dp, e.g. 1080 - 156 = 924 px on
                // a density-3 screen. The title is then passed through EmoUtils.parseEmotion at
                // the title's text size.
                int width = YWDeviceUtil.getScreenWidth() - dpToPx(52f);
                titleView.setMaxWidth(width);
                // The title was already decoded in parseData3 and is shown as it is.
                titleView.setText(EmoUtils.parseEmotion(
                        getEvnetListener().getFromActivity(),
                        item.comment.title, titleView.getTextSize()));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.comment == null) {
                        return;
                    }
                    // The reply page gets the card type, book id, comment id and the commenter's
                    // uid, and is opened for a result with request code 60000.
                    long bookId = item.comment.bookId;
                    String commentId = item.comment.commentId;
                    String replyUid = item.comment.user.uid;
                    Bundle bundle = new Bundle();
                    NativeAction action = new NativeAction(bundle);
                    bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                    bundle.putInt("CTYPE", getCardType());
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID", bookId);
                    bundle.putString("COMMENT_ID", commentId);
                    bundle.putString("PARA_TYPE_COMMENT_UID", replyUid);
                    bundle.putString(
                            "LOCAL_STORE_IN_TITLE",
                            ReaderApplication.getApplicationImp()
                                    .getResources().getString(R.string.bookclubdetail));
                    bundle.putBoolean("newactivitywithresult", true);
                    bundle.putInt("newactivitywithresult_requestcode", 60000);
                    action.execute(getEvnetListener());
                    // The stat is sent after the page action runs; subclasses can override
                    // reportCommentClick to send a different event.
                    reportCommentClick();
                    EventTrackAgent.onClick(view);
                }
            });
        }
        return view;
    }

    protected void reportCommentClick() {
        RDM.stat("event_Z280", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        this.container = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.container);
        // Clearing first keeps a repeated attachView from adding the rows twice.
        this.container.removeAllViews();
        int i = 0;
        for (Item item : getItemList()) {
            // The cast relies on parseData having filled the list only with
            // SpecialCommentListCardItem objects.
            SpecialCommentListCardItem commentListCardItem = (SpecialCommentListCardItem) item;
            View itemView = createItemView(commentListCardItem);
            // Only the last row shows its bottom line; with three items, rows 0 and 1 hide it and
            // row 2 shows it.
            if (i == getItemList().size() - 1)
                itemView.findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
            else
                itemView.findViewById(R.id.bottomline).setVisibility(View.GONE);
            this.container.addView(itemView);
            i++;
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONArray data = jsonObject.optJSONArray("data");
        // Clearing first makes a second parse replace the items rather than append to them.
        // Entries that are not objects are skipped, and a missing "data" array still returns true
        // with an empty list.
        getItemList().clear();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jst = data.optJSONObject(i);
                if (jst != null) {
                    SpecialCommentListCardItem item = new SpecialCommentListCardItem();
                    item.parseData(jst);
                    getItemList().add(item);
                }
            }
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclubspecailcommentlayout;
    }
}
