/*
 * Adds book cover experiment info to a StatParam when its bid appears in the comma-separated
 * "book_cover_bids" value from ABTestWrapper. The parsed bid set is cached per raw value string,
 * so each distinct value is split only once.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.common.monitor.channel.StatParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class ABTestUtil {

    /** The experiment server (its URL prefix), whose requests the network monitor records. */
    public static final String HOST = "https://abtest.platform.example";

    /**
     * Keyed by the whole config string, so a changed value gets a new set while the old entries
     * stay.
     */
    private static HashMap<String, HashSet<String>> cachedBidSets;

    public static StatParam applyBookCoverTest(StatParam statParam) {
        if(isBookCoverBid(statParam.getBid())){
            String extraJson = statParam.getExtra();
            try {
                // Any failure, such as extra not being valid JSON, is printed and the original
                // statParam is returned unchanged.
                JSONObject obj = new JSONObject(extraJson);
                JSONObject newObj = ABTest.getInstance().addExperimentInfo("book_cover_version", obj);
                statParam = new StatParam(statParam.getBid(), newObj.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return statParam;
    }

    private static boolean isBookCoverBid(String bid) {
        String allBids = ABTestWrapper.getInstance().getValue("book_cover_bids", "");
        // An empty or missing config means no bid counts as a cover bid.
        if(TextUtils.isEmpty(allBids)) return false;
        if(cachedBidSets == null) {
            cachedBidSets = new HashMap<>();
        }
        if(cachedBidSets.get(allBids) == null){
            // split does not trim, so "1, 2" yields "1" and " 2", and bid "2" would not match.
            HashSet<String> bidSet = new HashSet<>(Arrays.asList(allBids.split(",")));
            cachedBidSets.put(allBids, bidSet);
            return bidSet.contains(bid);
        }else {
            return cachedBidSets.get(allBids).contains(bid);
        }
    }

}
