package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.data.model.DefaultItemStat;

import org.json.JSONObject;

/**
 * One banner ad of a card's ad list: its id, image and the address it opens (a qurl or a web page).
 */
public class AdvItem extends Item {

    protected long adId;
    protected String imageUrl = "";
    protected String qurl = "";

    public AdvItem() {
    }

    public AdvItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        adId = json.optLong("adId");
        imageUrl = json.optString("imageUrl");
        qurl = json.optString("qurl");
        setStatisic(json, null);
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public void setJumpUrl(String url) {
        this.qurl = url;
    }

    /** The banner's stat: an ad item with its ad id. */
    public IStatistical getStatistical() {
        return new DefaultItemStat("aid", String.valueOf(adId));
    }

    /** Opens the ad's address from the listener's screen. */
    public void jump(IEventListener listener) {
        if (listener == null || TextUtils.isEmpty(qurl)) {
            return;
        }
        Activity activity = listener.getFromActivity();
        if (activity != null) {
            JumpActivityUtil.goWebPage(activity, qurl, null);
        }
    }
}
