/*
 * Routes fan-club URLs to their screens. parserURL compares the type case-insensitively with the
 * seven action names that initValidActions registers and calls one opener. It returns true for any
 * of them, even when the opener then does nothing. Each opener reads values from getParams() and
 * parses the numeric ones. Missing or malformed values fall back to defaults, and the results go
 * with getFromPage() to a JumpActivityUtil method. Most openers jump only when bid is non-empty,
 * and the gift detail opener needs id instead.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfFansClub extends URLServer {

    private final String mGiftDetailType = "giftDetail"; // 催送礼详情
    private final String mGiftListType = "giftList";
    private final String mMainType = "main";
    private final String mTaskType = "task"; // 人气书任务
    private final String mFansRankListType = "fansRankList"; //排行榜
    private final String mBookClubRewardType = "bookclubreward"; //打赏
    private final String mFansRecordType = "fansRecord"; // 粉丝记录
    private final String mIdKey = "id";
    private final String mBidKey = "bid";
    private final String mNameKey = "name";
    private final String mPositionKey = "position";
    private final String mRankTypeKey = "ranktype";
    private final String mCtypeKey = "ctype";
    private final String mActionTagKey = "actionTag";

    public URLServerOfFansClub(Activity activity, String type, String params) {
        super(activity, type, params);
    }

    /**
     * Opens the reward screen. A bid that is present but not numeric falls back to 0 and the jump
     * still happens.
     */
    private void openBookClubReward() {
        Map<String, String> params = getParams();
        if (params != null) {
            String bidS = params.get(mBidKey);
            String ctypeS = params.get(mCtypeKey);
            if (!TextUtils.isEmpty(bidS)) {
                long bid = 0;
                try {
                    bid = Long.parseLong(bidS);
                } catch (NumberFormatException e) {
                }
                int ctype = 0;
                try {
                    // Integer.parseInt(null) throws NumberFormatException, so a missing ctype is
                    // caught here too and stays 0.
                    ctype = Integer.parseInt(ctypeS);
                } catch (NumberFormatException e) {
                }
                JumpActivityUtil.openBookClubReward(getActivity(), bid, ctype, getFromPage());
            }
        }
    }

    /**
     * Unlike the other openers, this one jumps even with no parameters set. The defaults are bid
     * 0, tab 0, ctype 0 and isFrom -1 when a value is absent or cannot be parsed.
     * Integer.valueOf(null) throws NumberFormatException, and the catch blocks absorb it.
     */
    private void openMain() {
        Map<String, String> params = getParams();
        if (params != null) {
            long bid = 0;
            int tab = 0;
            int ctype = 0;
            int isFrom = -1;
            try {
                bid = Long.valueOf(params.get(mBidKey));
            } catch (Exception e) {
            }
            try {
                tab = Integer.valueOf(params.get("tab"));
            } catch (Exception e) {
            }
            String title = params.get("title");
            String author = params.get("author");
            try {
                ctype = Integer.valueOf(params.get(mCtypeKey));
            } catch (Exception e) {
            }
            try {
                isFrom = Integer.valueOf(getParams().get("isFrom"));
            } catch (Exception e) {
            }
            JumpActivityUtil.goFansClubMain(getActivity(), bid, tab, title, author, ctype, isFrom, getFromPage());
        }
    }

    private void openFansRankList() {
        Map<String, String> params = getParams();
        if (params != null) {
            String bidS = params.get(mBidKey);
            // rankType is passed on as it is, possibly null, because only bid is checked before
            // the jump.
            String rankType = params.get(mRankTypeKey);
            int cType = 0;
            try {
                // ctype is parsed before the bid check. For example, ctype="abc" or a missing
                // ctype gives 0.
                cType = Integer.parseInt(params.get(mCtypeKey));
            } catch (NumberFormatException e) {

            }
            if (!TextUtils.isEmpty(bidS)) {
                long bid = 0;
                try {
                    bid = Long.parseLong(bidS);
                } catch (NumberFormatException e) {

                }
                JumpActivityUtil.openFansRankList(getActivity(), rankType, bid, cType, getFromPage());
            }
        }
    }

    private void openFansRecord() {
        Map<String, String> params = getParams();
        if (params != null) {
            String bidS = params.get(mBidKey);
            String tag = params.get(mActionTagKey);
            if (!TextUtils.isEmpty(bidS)) {
                long bid = 0;
                try {
                    bid = Long.parseLong(bidS);
                } catch (NumberFormatException e) {
                }
                // When actionTag is absent or empty, the record screen opens with the tag
                // "acquire".
                if (TextUtils.isEmpty(tag)) {
                    tag = "acquire";
                }

                JumpActivityUtil.openFansRecord(getActivity(), bid, tag, getFromPage());
            }
        }
    }

    private void openTask() {
        Map<String, String> params = getParams();
        if (params != null) {
            String bidS = params.get(mBidKey);
            String position = params.get(mPositionKey);
            if (!TextUtils.isEmpty(bidS)) {
                long bid = 0;
                try {
                    bid = Long.parseLong(bidS);
                } catch (NumberFormatException e) {
                    // A bad bid here is printed and then replaced by 0, and the task screen still
                    // opens.
                    e.printStackTrace();
                }
                int ctype = 0;
                try {
                    ctype = Integer.valueOf(params.get(mCtypeKey));
                } catch (Exception e) {
                }
                JumpActivityUtil.openFansTask(getActivity(), bid, ctype, position,
                        getFromPage());
            }
        }
    }

    @Override
    public void initValidActions(List<String> types) {
        types.add(mGiftDetailType);
        types.add(mGiftListType);
        types.add(mMainType);
        types.add(mTaskType);
        types.add(mFansRankListType);
        types.add(mBookClubRewardType);
        types.add(mFansRecordType);
    }

    /**
     * equalsIgnoreCase lets "GIFTDETAIL" match "giftDetail". A null type matches nothing and ends
     * in false.
     */
    @Override
    public boolean parserURL() throws Exception {
        String type = getType();
        if (mGiftDetailType.equalsIgnoreCase(type)) {
            openGiftDetail();
        } else if (mGiftListType.equalsIgnoreCase(type)) {
            openGiftList();
        } else if (mMainType.equalsIgnoreCase(type)) {
            openMain();
        } else if (mTaskType.equalsIgnoreCase(type)) {
            openTask();
        } else if (mFansRankListType.equalsIgnoreCase(type)) {
            openFansRankList();
        } else if (mBookClubRewardType.equalsIgnoreCase(type)) {
            openBookClubReward();
        } else if (mFansRecordType.equalsIgnoreCase(type)) {
            openFansRecord();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Jumps only when id is non-empty. bid and name are passed as raw strings and may be null.
     */
    public void openGiftDetail() {
        Map<String, String> params = getParams();
        if (params != null) {
            String id = params.get(mIdKey);
            String name = params.get(mNameKey);
            String bid = params.get(mBidKey);
            int ctype = 0;
            try {
                ctype = Integer.valueOf(params.get(mCtypeKey));
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(id)) {
                JumpActivityUtil.openGiftDetail(getActivity(), bid, id, name, ctype, getFromPage());
            }
        }
    }

    /**
     * bid gates the jump and is passed as a string, not parsed. ctype defaults to 0.
     */
    public void openGiftList() {
        Map<String, String> params = getParams();
        if (params != null) {
            String bid = params.get(mBidKey);
            int ctype = 0;
            try {
                ctype = Integer.valueOf(params.get(mCtypeKey));
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(bid)) {
                JumpActivityUtil.openGiftList(getActivity(), bid, ctype, getFromPage());
            }
        }
    }

}
