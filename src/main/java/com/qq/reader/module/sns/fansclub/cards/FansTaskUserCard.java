/*
 * Renders the fans-club task header for the current user and routes its taps. parseData builds a
 * FansUserNode from the card JSON. attachView reads it to show either the profile block (avatar,
 * name, rank, fans value, activity-level icon) or a login prompt, depending on
 * LoginManager.isLogin() at bind time. onClick sends rank taps to the fans ranking page. Avatar
 * and login taps go either into a login flow or to an author page through openUserProfile.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.item.FansUserNode;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class FansTaskUserCard extends BaseCard implements View.OnClickListener {
    /**
     * Filled by parseData; attachView dereferences it in the logged-in branch, so parsing has to
     * happen before binding.
     */
    private FansUserNode fansUserNode;
    /**
     * Passed unchanged as the fourth argument of the fans-rank jump, next to mFromBid.
     */
    private int sourceBid;

    public FansTaskUserCard(NativeBasePage nativeBasePage, String str, int sourceBid) {
        super(nativeBasePage, str);
        this.sourceBid = sourceBid;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A fresh node replaces any earlier one on each parse; the method itself always reports
        // success, so a parse problem can only surface as an exception.
        this.fansUserNode = new FansUserNode();
        this.fansUserNode.parseData(jSONObject);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_header_layout;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Rank and fans-value taps only arrive while logged in, since attachView clears those
        // listeners otherwise.
        switch (view.getId()) {
            case R.id.fans_rank:
            case R.id.fans_value_group:
                JumpActivityUtil.goFansRank(getEvnetListener().getFromActivity(), "2", String.valueOf(this.mFromBid), String.valueOf(this.sourceBid), null);
                break;
            case R.id.user_icon:
            case R.id.user_login:
                // Logged out: the host activity is cast to ReaderBaseActivity, so the card has to
                // sit in one; with no event listener nothing happens here beyond the click
                // tracking below.
                if (!LoginManager.isLogin()) {
                    if (getEvnetListener() != null) {
                        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        // The next task is registered before startLogin so it is in place when
                        // login reports back; only result code 1 makes the page run function type
                        // 4 through the event listener.
                        readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                            @Override // com.qq.reader.common.login.ILoginNextTask
                            public void onNextStep(int i) {
                                if (i == 1) {
                                    if (FansTaskUserCard.this.getEvnetListener() != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("function_type", 4);
                                        FansTaskUserCard.this.getEvnetListener().doFunction(bundle);
                                    }
                                }
                            }
                        });
                        readerBaseActivity.startLogin();
                        break;
                    }
                } else {
                    // Logged in: no login is needed, so the tap goes straight to the author-page
                    // check.
                    openUserProfile();
                    break;
                }
                break;
        }
        // Every branch, including unmatched ids and the no-listener case, reaches this line, so
        // each click is tracked once.
        EventTrackAgent.onClick(view);
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        UserCircleImageView userCircleImageView = (UserCircleImageView) ViewHolder.findCachedView(cardRootView, R.id.user_icon);
        TextView userNameView = (TextView) ViewHolder.findCachedView(cardRootView, R.id.user_name);
        ImageView fansLevelView = (ImageView) ViewHolder.findCachedView(cardRootView, R.id.fanslevel);
        TextView fansValueView = (TextView) ViewHolder.findCachedView(cardRootView, R.id.fans_value);
        TextView fansRankView = (TextView) ViewHolder.findCachedView(cardRootView, R.id.fans_rank);
        View userProfileView = ViewHolder.findCachedView(cardRootView, R.id.user_profile);
        View userLoginView = ViewHolder.findCachedView(cardRootView, R.id.user_login);
        View fansValueGroup = ViewHolder.findCachedView(cardRootView, R.id.fans_value_group);
        int color = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.skin_set_fansclub_and_task_color);
        ViewHolder.findCachedView(cardRootView, R.id.fansclub_task_header_top_view).setBackgroundColor(color);
        // Views are reused across binds, so each branch sets visibility
        // and both sets and clears listeners. Rank and fans value are clickable only when logged
        // in.
        if (LoginManager.isLogin()) {
            userProfileView.setVisibility(View.VISIBLE);
            userLoginView.setVisibility(View.GONE);
            YWImageLoader.displayImageWithConfig(userCircleImageView, this.fansUserNode.usericon, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
            userNameView.setText(this.fansUserNode.username);
            fansRankView.setText(formatFansRank(this.fansUserNode.getFansrank()));
            fansValueView.setText(String.valueOf(this.fansUserNode.getFansnum()));
            // Only a positive activity level sets the level icon; zero or below leaves the
            // ImageView as it already was.
            int i = this.fansUserNode.activitylevel;
            if (i > 0) {
                fansLevelView.setImageResource(getActivityLevelIconId(i));
            }
            userLoginView.setOnClickListener(null);
            fansRankView.setOnClickListener(this);
            fansValueGroup.setOnClickListener(this);
        } else {
            // Logged out, the avatar shows the default user icon and the login view takes taps in
            // place of rank and fans value.
            userCircleImageView.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
            userProfileView.setVisibility(View.GONE);
            userLoginView.setVisibility(View.VISIBLE);
            userLoginView.setOnClickListener(this);
            fansRankView.setOnClickListener(null);
            fansValueGroup.setOnClickListener(null);
        }
        // The avatar listens in both states; onClick decides between login and the author page.
        userCircleImageView.setOnClickListener(this);
    }

    /**
     * Ranks 1 to 500 print as the number; anything else, including 0, negatives and 501, prints as
     * "500+". Example: 37 gives "37", 0 gives "500+".
     */
    private String formatFansRank(int i) {
        if (i > 0 && i <= 500) {
            return String.valueOf(i);
        }
        return "500+";
    }

    private void openUserProfile() {
        FansUserNode node = this.fansUserNode;
        // Only a node with isManito above zero and a non-empty authorId opens an author page;
        // otherwise just the origin-3 event is reported and nothing opens.
        if (node == null || node.isManito <= 0 || TextUtils.isEmpty(node.authorId)) {
            HashMap hashMap = new HashMap();
            hashMap.put("origin", "3");
            RDM.stat("event_C286", hashMap, ReaderApplication.getApplicationImp());
            return;
        }
        // The origin-6 event is reported before jumping with the node's authorId, username and
        // usericon.
        HashMap hashMap2 = new HashMap();
        hashMap2.put("origin", "6");
        RDM.stat("event_D139", hashMap2, ReaderApplication.getApplicationImp());
        JumpActivityUtil.goAuthorPage(getEvnetListener().getFromActivity(), this.fansUserNode.authorId, this.fansUserNode.username, this.fansUserNode.usericon, null);
    }
}
