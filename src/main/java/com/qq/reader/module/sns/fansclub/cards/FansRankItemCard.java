/*
 * Renders one row of the full fans ranking: parseData wraps the whole JSON object in a
 * FansUserInfo, and attachView shows its position, nickname, activity points, avatar and title
 * badge, with a caption that depends on the rank type passed to the constructor. Taps on the row
 * or its mask image open that user's fan center. incrementIndex lets a caller shift the stored
 * ranking by one before the row is bound again.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.manager.FansRankManager;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class FansRankItemCard extends BaseCard {

    /**
     * Compared as the strings "0", "1" and "2" to pick the week, month and total captions.
     */
    private String rankType = "";
    private FansUserInfo userInfo;

    public FansRankItemCard(NativeBasePage nativeBasePage, String str, String rankType) {
        super(nativeBasePage, str);
        this.rankType = rankType;
    }

    /**
     * Turns getIsManito() == 1 into the star flag and passes uid and author id as strings; nothing
     * happens while userInfo is null.
     */
    private INoDoubleOnClickListener itemClickListener = new INoDoubleOnClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (userInfo != null) {
                boolean isStarFlag = userInfo.getIsManito() == 1 ? true : false;
                JumpActivityUtil.goFansUserCenter(getEvnetListener().getFromActivity(),
                        isStarFlag, "" + userInfo.getUid(), "" + userInfo.getAuthorId(),
                        userInfo.getIcon(), userInfo.getNick());
            }
        }
    };

    @Override
    public void attachView() {
        // Without parsed data the views are left untouched and no click handler is set.
        if (userInfo == null) {
            return;
        }
        ImageView iconImg = (ImageView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_icon_img);
        TextView nameText = (TextView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_username);
        TextView valueText = (TextView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_value_tv);
        TextView valueTipText = (TextView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_value_tip_tv);
        ImageView maskImg = (ImageView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_mask_img);
        TextView indexText = (TextView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_index);
        ImageView levelImg = (ImageView)ViewHolder.findCachedView
                (getCardRootView(), R.id.fans_rank_item_level);

        indexText.setText("" + FansRankManager.formatTwoDigits(userInfo.getRanking()));
        nameText.setText(userInfo.getNick());
        valueText.setText("" + userInfo.getNum());
        // For any other rank type the caption is not set, so the view keeps the text it already
        // had.
        if ("0".equals(rankType)) {
            valueTipText.setText("周活跃点");
        } else if ("1".equals(rankType)) {
            valueTipText.setText("月活跃点");
        } else if ("2".equals(rankType)) {
            valueTipText.setText("总活跃点");
        }

        YWImageLoader.displayImageWithConfig(iconImg, userInfo.getIcon(),
                YWImageOptionUtil.getInstance().bigAvatarConfig());

        // Only positive title positions show a badge, whose drawable comes from
        // Utility.getFansTitleIconRes; zero or negative hides it.
        if (userInfo.getTitlePos() > 0) {
            levelImg.setVisibility(View.VISIBLE);
            levelImg.setBackgroundResource(Utility.getFansTitleIconRes(userInfo.getTitlePos()));
        } else {
            levelImg.setVisibility(View.GONE);
        }

        getCardRootView().setOnClickListener(itemClickListener);
        // The mask image gets the same listener, so taps on it open the same fan center as the
        // row.
        maskImg.setOnClickListener(itemClickListener);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A null object is rejected before a FansUserInfo is created, leaving userInfo null.
        if (jSONObject == null)
            return false;
        userInfo = new FansUserInfo();
        userInfo.parseData(jSONObject);
        return true;
    }

    public FansUserInfo getUserInfo() {
        return (userInfo != null) ? userInfo : null;
    }

    public void incrementIndex() {
        if (userInfo != null) {
            // Adds one to the ranking, e.g. 3 becomes 4; the change shows only the next time
            // attachView runs.
            int curIndex = userInfo.getRanking() + 1;
            userInfo.setRanking(curIndex);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_rank_item_card_layout;
    }
}
