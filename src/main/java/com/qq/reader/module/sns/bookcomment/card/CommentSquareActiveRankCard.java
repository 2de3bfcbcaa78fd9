/*
 * Shows a ranking entry card: an icon, a title, an intro line and up to three book covers, and a
 * tap on the whole card opens the card's jump URL. parseData fills the fields from the card JSON
 * and turns each listed book id into a cover URL. attachView needs parseData to have run first; it
 * binds the fields to cached views and records an exposure stat on each call. The cover view id
 * array both places the covers and caps how many are parsed.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentSquareActiveRankCard extends BaseCard {

    private String iconUrl;
    private String title;
    private String jumpUrl;
    private String intro;

    private List<String> bookCoverUrls = new ArrayList<>();
    /**
     * Index 0 maps to book_list_book3, so the first URL lands in that view. The array length
     * (three) is also the parsing limit in parseData.
     */
    private int[] bookCoverViewIds = {
            R.id.book_list_book3, R.id.book_list_book2, R.id.book_list_book1
    };

    public CommentSquareActiveRankCard(NativeBasePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override // com.qq.reader.module.bookstore.qnative.card.BaseCard
    public void attachView() {
        ImageView iconView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_card_icon);
        TextView titleView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_card_title);
        TextView introView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_active_rank_intro);

        titleView.setText(title);
        introView.setText(intro);

        YWImageLoader.displayImageWithConfig(iconView, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());

        // Only as many views as there are URLs are loaded. Views past the list size are
        // cleared here.
        for (int i = 0; i < bookCoverViewIds.length; i++) {
            ImageView view = (ImageView) ViewHolder.findCachedView(getCardRootView(), bookCoverViewIds[i]);
            if (i < bookCoverUrls.size()) {
                YWImageLoader.displayImageWithConfig(view, bookCoverUrls.get(i), YWImageOptionUtil.getInstance().defaultConfig());
            } else {
                // Without this, a cover left by an earlier bind with a longer list would stay
                // visible on these cached views.
                view.setImageDrawable(null);
            }
        }

        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z183", null, ReaderApplication.getApplicationImp());
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When excuteURL throws, the user is sent to the default page instead; the
                    // click stat above is recorded either way.
                    JumpActivityUtil.jumpToDefaultPage(getEvnetListener().getFromActivity(), -1, 0, null);
                }
                EventTrackAgent.onClick(v);
            }
        });

        RDM.stat("event_Z182", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        iconUrl = jSONObject.optString("icon");
        title = jSONObject.optString("title");
        jumpUrl = jSONObject.optString("qurl");
        intro = jSONObject.optString("intro");

        JSONArray jsonArray = jSONObject.optJSONArray("list");
        // Cleared first so that a second parse replaces the covers rather than appending to them.
        bookCoverUrls.clear();
        // Stops at the shorter of the JSON list and the three views, and a missing list leaves no
        // covers. A list of five books gives three URLs.
        for (int i = 0; jsonArray != null && i < jsonArray.length() && i < bookCoverViewIds.length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            bookCoverUrls.add(UniteCover.getCoverUrl(jsonObject.optLong("bid")));
        }

        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_active_rank_card_layout;
    }
}
