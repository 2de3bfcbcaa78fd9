/*
 * Renders an entrance banner with a title, an icon loaded from a URL and an optional message line.
 * parseData copies four strings from the card JSON, and attachView binds them. Tapping the content
 * area opens the given link, or the home screen when there is no link, and each tap reports a
 * statistics event.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class FamousAuthorSayEntranceCard extends BaseCard {
    /**
     * Read from "msg". An empty value hides the message view entirely with GONE.
     */
    private String message;
    private String picUrl;
    private String title;
    /**
     * Read from "qurl". When it is empty, a tap goes to the home screen instead.
     */
    private String jumpUrl;

    public FamousAuthorSayEntranceCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    @Override
    public void attachView() {
        ((TextView) ViewHolder.findCachedView(getCardRootView(), R.id.author_title)).setText(title);
        // Debug log of the icon URL before it is loaded.
        Log.d("FamousAuthorSayEntranceCard", "mIcon=" + picUrl);

        YWImageLoader
            .displayImageWithConfig((ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.author_icon), picUrl,
                YWImageOptionUtil.getInstance().defaultConfig());
        TextView questionCountView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.question_count);
        if (!TextUtils.isEmpty(message)) {
            questionCountView.setVisibility(View.VISIBLE);
            questionCountView.setText(message);
        } else {
            questionCountView.setVisibility(View.GONE);
        }

        ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    // A failing link is caught and printed, so the tap does not crash and the
                    // statistics calls after it still run.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl, null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    // The zeros and null are forwarded as they stand.
                    JumpActivityUtil.goToFamousAuthorSayHome(getEvnetListener().getFromActivity(), 0, 0, null);
                }
                RDM.stat("event_z495", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public boolean parseData(JSONObject cardJSONObject) {
        title = cardJSONObject.optString("title");
        picUrl = cardJSONObject.optString("pic");
        message = cardJSONObject.optString("msg");
        jumpUrl = cardJSONObject.optString("qurl");
        // optString gives an empty string for missing keys, so absent fields take the empty-value
        // branches in attachView.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.famous_author_say_entrance_layout;
    }
}
