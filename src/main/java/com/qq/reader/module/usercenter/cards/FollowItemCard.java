/*
 * Renders one user row of a follow list from its JSON and lets the viewer follow or unfollow that
 * user in place. parseData builds the FollowItem, and attachView binds name, signature, author
 * badge, avatar and follow button, then wires the clicks. A tap on the follow button hands the
 * row's id and kind to FollowManager, whose success callback repaints the button through
 * updateFollowState and then calls doReSave; reSaveDataBuild puts the current status into the JSON
 * it is given. Taps on the avatar or elsewhere on the row open the user's centre instead. The item
 * field is shared by all these paths and stays null until parseData succeeds.
 */
package com.qq.reader.module.usercenter.cards;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.EmojiUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.helper.FollowConstans;
import com.qq.reader.module.usercenter.helper.FollowManager;
import com.qq.reader.module.usercenter.model.FollowItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowItemCard extends BaseCard {

    /**
     * The event code given to the constructor, checked again in the follow click to choose which
     * statistic event is reported.
     */
    private String sourceTag;
    private FollowItem item;
    /**
     * Zero unless the three-argument constructor sets it; sent as "isOwn" with every follow-click
     * statistic.
     */
    private int ownFlag;
    /**
     * Built once in the constructor and set on both the avatar and the row's root view, so both
     * taps open the same user centre.
     */
    private INoDoubleOnClickListener clickListener;

    public FollowItemCard(NativeBasePage nativeBasePage, String evnetCode) {
        super(nativeBasePage, evnetCode);
        clickListener = new INoDoubleOnClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                // Guards taps that arrive before parseData has produced an item.
                if (item != null) {
                    // Only authorFlag 1 opens the author-style centre; any other value opens the
                    // reader one. The id is passed as a string, e.g. 1024 becomes "1024".
                    boolean isAuthor = item.authorFlag ==1 ? true: false;
                    JumpActivityUtil.jumpToUserCenter(getEvnetListener().getFromActivity(), isAuthor, item.id+"", item.icon, item.name);
                }
            }
        };
        sourceTag = evnetCode;
    }

    /** A row of the follow list: the list's action tag ("1" the followed users) and whether it is the user's own list. */
    public FollowItemCard(NativeBasePage nativeBasePage, String evnetCode, int ownFlag) {
        // Chains to the two-argument constructor first, so the click listener and sourceTag are in
        // place before ownFlag is set.
        this(nativeBasePage, evnetCode);
        this.ownFlag = ownFlag;
    }

    /** The user id of the row, as the follow-state broadcasts name it ("itemId"); empty before the row is parsed. */
    public String getItemId() {
        return item != null ? String.valueOf(item.id) : "";
    }

    @Override
    public int getResLayoutId() {
        return R.layout.follow_item_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject cardRootObj) throws Exception {
        boolean success = false;
        // A null root returns false and leaves any earlier item unchanged.
        if (cardRootObj != null) {
            item = new FollowItem();
            item.parseData(cardRootObj);
            // Converted once at parse time, so every later attachView can show the sign without
            // converting again.
            item.sign = EmojiUtils.convertEmoji(item.sign);
            success = true;
        }
        return success;
    }

    @Override
    public void attachView() {
        // Nothing is bound before a successful parse; the views keep whatever they showed.
        if (item != null) {
            ImageView mIcon = (ImageView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_icon_im);
            ImageView mTagIconIm = (ImageView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_icon_tag_im);
            TextView nameTv = (TextView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_content_name_tv);
            ImageView auhtorFlagIm = (ImageView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_content_author_tag);
            TextView descTv = (TextView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_content_desc);
            // Both strings are trimmed so a signature of only spaces, e.g. "  ", becomes empty and
            // the description line is hidden.
            String name = item.name.trim();
            String describe = item.sign.trim();
            nameTv.setText(name);
            if (TextUtils.isEmpty(describe)) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(describe);
            }

            // The badge follows the same rule as the jump: only 1 shows it.
            if (item.authorFlag == 1) {
                auhtorFlagIm.setVisibility(View.VISIBLE);
                auhtorFlagIm
                        .setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else {
                auhtorFlagIm.setVisibility(View.GONE);
            }
            // Paints the button from the parsed status; updateFollowState also writes the same
            // value back to item.status.
            updateFollowState(item.status);

            YWImageLoader.displayImageWithConfig(mIcon,
                    item.icon, YWImageOptionUtil.getInstance()
                            .bigAvatarConfig());
            mTagIconIm.setImageResource(Utility.getLabelIconResId(item.label));

            LinearLayout follow_layout = (LinearLayout) ViewHolder.findCachedView(
                    getCardRootView(), R.id.follow_item_ll);
            // setOnClickListener replaces any earlier listener, so binding the same row again does
            // not stack follow requests.
            follow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so a status changed by an earlier success callback decides
                    // whether this tap follows or unfollows.
                    int status = item.status;

                    String resoureType ;
                    int protocalType;
                    // Only authorFlag 0 is treated as a reader here; every other value, including
                    // 1, takes the author resource and protocol. For authorFlag 2, for example,
                    // the request goes as an author while no badge is shown above.
                    if (item.authorFlag == 0){
                        resoureType = FollowConstans.UniFollowResoure.READER;
                        protocalType = FollowConstans.FollowProtocolType.READER;
                    } else {
                        resoureType = FollowConstans.UniFollowResoure.AUTHOR;
                        protocalType = FollowConstans.FollowProtocolType.AUTHOR;
                    }

                    // Followed and mutual rows are already following, so the tap is an unfollow
                    // and FollowManager asks for confirmation first; a NOT_FOLLOWED row follows at
                    // once.
                    boolean needConfirmDialog = false;
                    if (status == FollowConstans.CurrentFollowStatus.READER_FOLLOWED
                            || status == FollowConstans.CurrentFollowStatus.FOLLOW_EACH) {
                        needConfirmDialog = true;
                    }
                    // The origin value 1 is what FollowManager reports as "origin" if the user
                    // confirms an unfollow.
                    FollowManager.getInstance().follow(getEvnetListener().getFromActivity(),
                            protocalType, item.id +"", resoureType, needConfirmDialog, 1,
                            new FollowManager.FollowTaskLisenter() {
                                @Override
                                public void onSuccess(int status) {
                                    // Runs on the UI thread, because FollowManager posts it there.
                                    // The status is stored before doReSave so the saved card JSON
                                    // carries the new value.
                                    updateFollowState(status);
                                    // A failed save is only printed; the button already shows the
                                    // new state.
                                    try {
                                        doReSave();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    // Reported on every tap, before the request finishes and whether or not login
                    // is needed. In a list tagged "1", author rows report nothing.
                    if ("1".equals(sourceTag)) {
                        if(item.authorFlag != 1) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("isOwn", ownFlag + "");
                            RDM.stat("event_z511", hashMap, ReaderApplication.getApplicationImp());
                        }
                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("isOwn", ownFlag + "");
                        RDM.stat("event_z512", hashMap, ReaderApplication.getApplicationImp());
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            // The follow button has its own listener, so its taps go to FollowManager and not to
            // the user centre.
            mIcon.setOnClickListener(clickListener);
            getCardRootView().setOnClickListener(clickListener);
        }

    }

    /**
     * Maps a status to the button's look and stores it in item.status. A value matching none of
     * the four codes changes no view but is still stored.
     */
    private void updateFollowState(int status) {
        TextView frame_main_title = (TextView) ViewHolder.findCachedView(
                getCardRootView(), R.id.follow_item_tv);
        ImageView imgFocusState = (ImageView) ViewHolder.findCachedView(
               getCardRootView(), R.id.img_focus);
        LinearLayout follow_layout = (LinearLayout) ViewHolder.findCachedView(
                getCardRootView(), R.id.follow_item_ll);
        // Stored first so the next tap and reSaveDataBuild see this value.
        item.status = status;
        // Each shown state sets the visibility of both img_focus and the layout, because cached
        // views may still carry an earlier state, such as a hidden layout.
        if (status == FollowConstans.CurrentFollowStatus.NOT_FOLLOWED) {
            follow_layout
                    .setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
            frame_main_title.setText(R.string.follow);
            imgFocusState.setVisibility(View.GONE);
            follow_layout.setVisibility(View.VISIBLE);
        } else if (status == FollowConstans.CurrentFollowStatus.READER_FOLLOWED) {
            follow_layout
                    .setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            frame_main_title.setText(R.string.followed);
            imgFocusState.setVisibility(View.GONE);
            follow_layout.setVisibility(View.VISIBLE);
        } else if (status == FollowConstans.CurrentFollowStatus.FOLLOW_EACH) {
            follow_layout
                    .setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            frame_main_title.setText(R.string.follow);
            imgFocusState.setVisibility(View.VISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
        } else if (status == FollowConstans.CurrentFollowStatus.FOLLOW_DISSABLED) {
            // Only the layout is hidden; a later status change makes it visible again through the
            // branches above.
            follow_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        // Only status is written, so a saved row keeps the last follow state it displayed.
        jsonObject.putOpt("status", item.status);
        return true;
    }
}
