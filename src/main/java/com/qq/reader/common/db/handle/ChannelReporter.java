package com.qq.reader.common.db.handle;

import android.text.TextUtils;

import com.qq.reader.common.monitor.channel.ChannelInfo;
import com.qq.reader.common.monitor.channel.ChannelStatParams;
import com.qq.reader.common.monitor.channel.StatParam;

import org.json.JSONObject;

/**
 * The channel a book came to the user by, as the reading page reports it: the statistics
 * parameters kept for the book when it was found (StatParamsHandler), and the qurl that led to it
 * (their "qurl").
 */
public class ChannelReporter {
    private static volatile ChannelReporter instance;

    public static ChannelReporter getInstance() {
        if (instance == null) {
            synchronized (ChannelReporter.class) {
                if (instance == null) {
                    instance = new ChannelReporter();
                }
            }
        }
        return instance;
    }

    /** The book's channel statistics parameters, or null when none are kept. */
    public ChannelStatParams getChannelParams(String bid) {
        StatParam param = StatParamsHandler.getInstance().getStatParam(bid);
        if (param == null || TextUtils.isEmpty(param.getParams())) {
            return null;
        }
        StatParamsHandler.getInstance().recordBid(bid);
        return new ChannelStatParams(bid, param.getParams());
    }

    /** The qurl the book was opened from, or null when its parameters name none. */
    public ChannelInfo getChannelInfo(String bid) {
        String qurl = field(bid, "qurl");
        return TextUtils.isEmpty(qurl) ? null : new ChannelInfo(bid, qurl);
    }

    /** A field of the book's kept parameters (a JSON object), or null. */
    static String field(String bid, String key) {
        StatParam param = StatParamsHandler.getInstance().getStatParam(bid);
        if (param == null || TextUtils.isEmpty(param.getParams())) {
            return null;
        }
        try {
            String value = new JSONObject(param.getParams()).optString(key, null);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reports the channel a book came by and keeps its parameters for the book's later reports. */
    public void report(StatParam param) {
        if (param != null && !TextUtils.isEmpty(param.getBid()) && !TextUtils.isEmpty(param.getParams())) {
            StatParamsHandler.getInstance().saveStatParam(param);
            param.report();
        }
    }
}
