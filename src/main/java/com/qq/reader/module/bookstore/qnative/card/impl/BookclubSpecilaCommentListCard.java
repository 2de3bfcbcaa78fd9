/*
 * Shows a card listing book-club comments, each row showing a title and opening that comment's
 * reply page when tapped. parseData turns each object in the "data" array into a
 * SpecialCommentListCardItem, whose nested "comment" object is read by CommentItem.parseData2.
 * attachView then empties the container and adds one row per item through createItemView.
 * parseData must fill the item list before attachView runs, because attachView casts every entry
 * to SpecialCommentListCardItem.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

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
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookclubSpecilaCommentListCard extends BaseCommentCard
{
    public BookclubSpecilaCommentListCard(NativeBasePage page, String name, int cardType) {
        super(page, name, cardType);
        setCardId(name);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 52 dp at density 1.5 gives
     * 78.5, which becomes 78.
     */
    private static int dpToPx(float value) {
        float density = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().density;
        return (int)(value * density + .5f);
    }

    /**
     * Builds one row from the item. The click listener captures the item, so a tap reads the
     * comment as it was when the row was built.
     */
    private  View createItemView(final SpecialCommentListCardItem item){
        View v = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.bookclub_speciallist_item,null);
        if(v!=null) {
            ImageView icon= (ImageView) v.findViewById(R.id.speciialcommenticon);

            TextView title= (TextView) v.findViewById(R.id.speciialcommenttitle);
            // With no comment, the title keeps the layout's default text, but the row is still
            // added.
            if(item.comment!=null) {
                if (!TextUtils.isEmpty(item.comment.title)) {
                    // Caps the title at the screen width less 52 dp.
                    title.setMaxWidth(YWDeviceUtil.getScreenWidth() - dpToPx(52.0F));
                    // The title was already decoded when parsed and is shown as it is.
                    title.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), item.comment.title, title.getTextSize()));
                }
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items whose JSON had no "comment" object have a null comment, so tapping
                    // them does nothing.
                    if (item.comment == null) {
                        return;
                    }
                    long bid = item.comment.bid;
                    String cmtid = item.comment.commentId;
                    // parseData2 always creates user along with the comment, so the null check
                    // above covers this dereference.
                    String userid = item.comment.user.uid;
                    Bundle bundle=new Bundle();
                    NativeAction action = new NativeAction(bundle);
                    bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                    // Only official clubs get the fixed type. Every other club passes this card's
                    // own card type.
                    if(OfficialClubUtil.isOfficialClub(bid))
                        bundle.putInt("CTYPE", 4);// 官方书友圈使用固定 ctype
                    else {
                        bundle.putInt("CTYPE", getCardType());
                    }
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID",bid);
                    bundle.putString("COMMENT_ID",cmtid);
                    bundle.putString("PARA_TYPE_COMMENT_UID", userid);
                    bundle.putString("LOCAL_STORE_IN_TITLE",ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                    // Asks for the reply page to be opened for a result, with request code 60000.
                    bundle.putBoolean("newactivitywithresult", true);
                    bundle.putInt("newactivitywithresult_requestcode",60000);
                    action.execute(getEvnetListener());
                    RDM.stat("event_C176", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);

                }
            });




        }
        return v;
    }

    /**
     * Never filled in by this class.
     */
    public ArrayList<ReplyNode> replyNodes=new ArrayList<ReplyNode>(3);

    @Override
    public void attachView() {
        // Clearing the container first keeps a repeated attachView from adding the rows twice.
        containerLayout= (LinearLayout) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.container);
        containerLayout.removeAllViews();
        int i=0;
        for(Item it :getItemList()){
            SpecialCommentListCardItem item = (SpecialCommentListCardItem) it;
            final View child = createItemView(item);

            // Only the last row shows its bottom line. With 3 items, rows 0 and 1 hide it and row
            // 2 shows it.
            child.findViewById(R.id.bottomline).setVisibility(i == getItemList().size() - 1?View.VISIBLE:View.GONE);
            containerLayout.addView(child);
            i++;
        }
    }


    @Override
    public int getResLayoutId() {
        return R.layout.bookclubspecailcommentlayout;
    }



    private LinearLayout containerLayout;
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // If "data" is missing, the loop never runs and the card ends up with an empty list but
        // still reports success. Non-object entries are skipped.
        JSONArray dataArray=jsonObject.optJSONArray("data");
        getItemList().clear();
        for(int i=0;dataArray!=null&&i<dataArray.length();i++){
            JSONObject data=dataArray.optJSONObject(i);
            if(data!=null){
                SpecialCommentListCardItem item=new SpecialCommentListCardItem();
                item.parseData(data);
                getItemList().add(item);
            }
        }

        return true;
    }

    /**
     * type and icon come from the item's top-level object, separate from the same-named fields
     * inside the comment.
     */
    class SpecialCommentListCardItem extends Item{

        int type;
        int icon;

        @Override
        public  void parseData(JSONObject jsonObject){
            // Without a "comment" object, comment stays null, which both createItemView and the
            // click handler check for.
            JSONObject data=jsonObject.optJSONObject("comment");
            if(data!=null){
                comment=new CommentItem();
                comment.parseData2(data);
            }


            type=jsonObject.optInt("type");
            icon=jsonObject.optInt("icon");


        }
        CommentItem comment;
    }


    class CommentItem{
        public void parseData2(JSONObject jsonObject){
            if(jsonObject!=null){



                type=jsonObject.optInt("type");
                icon=jsonObject.optInt("icon");
                title=jsonObject.optString("title");
                content=jsonObject.optString("content");

                user=new UserNode(jsonObject.optJSONObject("user"));
                subtype=jsonObject.optInt("subtype");
                // Strips HTML markup to plain text. Content is decoded before the title, so if the
                // title's decoding throws, the content stays decoded and the title stays raw.
                try {
                    content=Html.fromHtml(content).toString();
                    title=Html.fromHtml(title).toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // optString gives "" for a missing key, so an absent or empty title falls back to
                // the content. For example, title "" with content "Nice book" shows "Nice book".
                if(TextUtils.isEmpty(title)){
                    title=content;
                }
                better=jsonObject.optInt("better");
                authorTag=jsonObject.optInt("authortag");
                agree=jsonObject.optInt("agree");
                replyCount=jsonObject.optInt("replycount");
                commentId=jsonObject.optString("commentid");
                bid=jsonObject.optLong("bid");
                createTime=jsonObject.optLong("createtime");
                lastReplyTime=jsonObject.optLong("lastreplytime");
                status=jsonObject.optInt("status");
                agreeStatus=jsonObject.optInt("agreestatus");

                // A present reward of 5 sets reward 5 and rewarded true. A present 0 or negative
                // value leaves rewarded false, and a missing key gives 0 and false.
                if (jsonObject.has("reward"))
                {
                    int rewardnum = jsonObject.optInt("reward");
                    reward = rewardnum;
                    if (rewardnum > 0)
                        rewarded = true;
                    else
                        rewarded = false;
                }else
                {
                    rewarded = false;
                    reward = 0;
                }
            }
        }
        String title;
        String content;
        UserNode user;
        int subtype;
        int better;
        int authorTag;
        int agree;
        int type;
        int icon;
        int replyCount;
        String commentId;

        long lastReplyTime;
        long bid;
        int status;
        long createTime;
        /**
         * The -1 default lasts only when parseData2 gets null, since optInt returns 0 for a
         * missing key.
         */
        int agreeStatus=-1;

        int reward;
        boolean rewarded = false;
    }
}
