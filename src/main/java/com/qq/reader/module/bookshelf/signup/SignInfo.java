/*
 * Holds one user's check-in state for a seven-day cycle: the daily items, the current day counter,
 * status flags and optional reward-video info. The day helpers first fold the counter into the
 * week through getCurrentSignDay. Some then index mItems at day minus one, which assumes the list
 * is ordered by day, while others match items by weekId. Index errors are caught and read as "stop
 * counting" or "not signed". The tip getters dereference rewardVideoInfo directly, so callers
 * check isShowVideodAd or isShowUnCheckAd first.
 */
package com.qq.reader.module.bookshelf.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 签到相关
 */

public class SignInfo implements Serializable {

    /**
     * Collections.synchronizedList locks each single call, but iterating the list does not take
     * that lock by itself.
     */
    public List<SignReward.DailySignItem> mItems = Collections.synchronizedList(new ArrayList<SignReward.DailySignItem>());
    public int mCurrentSignDay;
    public int mContinuedSignDay;
    
    public long mTimestamp = 0;
    
    public boolean mAlreadySigned = false;

    public int mTotalSupplyCount = -1;
    public boolean isABtest = false;
    public QueryVideoAdInfo rewardVideoInfo;
    public MakeMonkey makeMonkey ;
    public int consecutiveSign;
    public String videoAdResignId  ;
    public String videoAdResignTitle  ;
    public int loadAdPlatform;

    public int getLoadAdPlatform() {
        return loadAdPlatform;
    }

    /**
     * Walks backwards from the day before currentSignDay and stops at the first unsigned item
     * (mSignedType 0). Example: with currentSignDay 4 and signed types 1,0,1, index 2 counts 1,
     * then index 1 is unsigned, so the result is 1. An index past the end throws; the exception is
     * logged and the count so far is returned.
     */
    public int getContinuousDays(int currentSignDay) {
        int size = mItems.size();
        if (size == 0) return 0;
        
        int count = 0;
        for (int i = currentSignDay - 1; i >= 0; i--) {
            try {
            	if (mItems.get(i).mSignedType != 0) {
                    count++;
            	} else {
            		break;
            	}
            	
            } catch (Exception e) {
            	e.printStackTrace();
                break;
            }
        }
        return count;
    }

    /**
     * Subtracts 7 only once, so 9 becomes 2 but 15 becomes 8, and then caps the result at the item
     * count. With 7 items, 15 therefore yields 7, and an empty list yields 0.
     */
    public int getCurrentSignDay() {
        int currentSignDay = mCurrentSignDay;
        if (currentSignDay > 7) {
            currentSignDay -= 7;
        }

        return Math.min(currentSignDay, mItems.size());
    }

    /**
     * Scans indexes 0 through currentSignDay-2, never going past the list end. An empty list
     * returns null, not an empty list. Example: currentSignDay 4 with signed types 1,0,0,1 returns
     * the items at indexes 1 and 2.
     */
    public List<SignReward.DailySignItem> getMissDaysTillNow(int currentSignDay) {
        int size = mItems.size();
        if (size == 0) return null;

        List<SignReward.DailySignItem> missDays = new ArrayList<SignReward.DailySignItem>();
        try {
            for (int i = 0; i < currentSignDay - 1 && i < mItems.size(); i++) {
                if (mItems.get(i).mSignedType == 0) {
                    missDays.add(mItems.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return missDays;
    }

    @Nullable
    public SignReward.DailySignItem getNextDaySignItem() {
        // 下一天可签到
        int nextSignWeekId = getCurrentSignDay() + 1;
        // Wraps day 8 back to 1, so after the last day the next item is the first. An empty list
        // gives current day 0, so the search looks for weekId 1.
        if (nextSignWeekId > 7) {
        	nextSignWeekId = nextSignWeekId - 7;
        }
        
        // Matches on weekId, not on position, and returns null when no item matches.
        try {
            for (SignReward.DailySignItem item : mItems) {
                if (item.weekId == nextSignWeekId) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public QueryVideoAdInfo getRewardVideoInfo() {
        return rewardVideoInfo;
    }

    @Nullable
    public SignReward.DailySignItem getTodaySignItem() {
        // Unlike getNextDaySignItem, this lookup skips null entries and does not catch exceptions.
        int weekId = getCurrentSignDay();
        for (SignReward.DailySignItem item : mItems) {
            if (item != null && weekId == item.weekId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when rewardVideoInfo is null, so check isShowUnCheckAd first.
     */
    public String getUnCheckVideoAdtip() {
        return rewardVideoInfo.getUnCheckBtnTxt();
    }

    public String getVideoAdResignId() {
        return videoAdResignId;
    }

    public String getVideoAdResignTitle() {
        return videoAdResignTitle;
    }

    public String getVideoAdtip() {
        return rewardVideoInfo.getBtnText();
    }

    public boolean isCheckInToday() {
        try {
            // Looks up by position, so day N must sit at index N-1. With an empty list the index
            // is -1; the exception is swallowed and the result is "not checked in".
            if (mItems.get(getCurrentSignDay() - 1).mSignedType != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public boolean hasTryLuckdraw(){
        return false;
    }

    /**
     * Both show checks need a non-empty text, not just a rewardVideoInfo object.
     */
    public boolean isShowUnCheckAd() {
        return rewardVideoInfo != null && !TextUtils.isEmpty(rewardVideoInfo.getUnCheckBtnTxt());
    }

    public boolean isShowVideodAd() {
        return rewardVideoInfo != null && !TextUtils.isEmpty(rewardVideoInfo.getBtnText());
    }

    @Override
    public String toString() {
        return "SignInfo{" +
                "mItems=" + mItems +
                '}';
    }
}
