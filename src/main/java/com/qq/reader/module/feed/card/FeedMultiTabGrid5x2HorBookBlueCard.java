/*
 * Customises the 5x2 horizontal-book multi-tab card. It runs the parent's view binding first, then
 * hides the bottom tab text and the right-side text and icon, and shows the "more" container. It
 * also shows the unified title with fixed title and right-side text, and gives the tab strip a
 * rounded gray background. The layout and span count are overridden; the span count depends on the
 * host page.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.subtab.rbgp.FeedGirlPage;
import com.xx.reader.R;

public class FeedMultiTabGrid5x2HorBookBlueCard extends FeedMultiTabGrid5x2HorBookUnitCard {
    public FeedMultiTabGrid5x2HorBookBlueCard(NativeBasePage bindPage, int index, int loadType) {
        super(bindPage, index, loadType);
    }

    @Override
    public void attachView() {
        // The parent binds first so the visibility changes below override anything it set on the
        // same views.
        super.attachView();
        TextView rightTxt = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_right_txt);
        ImageView rightTxtIcon = (ImageView) ViewHolder.get(getCardRootView(), R.id.tv_right_txt_icon);
        TextView common_tab_bottom_tv = (TextView) ViewHolder.get(getCardRootView(), R.id.common_tab_bottom_tv);
        LinearLayout ll_more = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.ll_more);
        UnifyCardTitle title = (UnifyCardTitle) ViewHolder.get(getCardRootView(), R.id.layout_card_title);

        if (common_tab_bottom_tv != null) {
            common_tab_bottom_tv.setVisibility(View.GONE);
        }
        if (rightTxt != null) {
            rightTxt.setVisibility(View.GONE);
        }
        if (rightTxtIcon != null) {
            rightTxtIcon.setVisibility(View.GONE);
        }
        ll_more.setVisibility(View.VISIBLE);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setTitle("排行榜");
            title.setRightText("完整榜单");
            // The drawable comes from the host activity's resources, so the event listener must
            // already return an activity when attachView runs.
            ViewHolder.get(getCardRootView(), R.id.common_tab_tille)
                    .setBackground(getEvnetListener().getFromActivity().getResources().getDrawable(R.drawable.bg_r20_gray100));

        }
    }

    @Override
    protected int getSpanCount() {
        // Two columns when the card sits on a FeedGirlPage, one column on any other page.
        return getBindPage() instanceof FeedGirlPage ? 2 : 1;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_muti_tab_type2;
    }
}
