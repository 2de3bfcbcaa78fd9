/*
 * Parses a week of check-in rewards from JSON. Each DailySignItem reads its signed state and
 * weekId, then builds its SignItem list from the dailySignInfos array and stamps every item with
 * that day's weekId. SignReward holds items in an insertion-ordered map keyed by integer, together
 * with a check-in video ad and daily reward counts, which this code only stores. DailySignItem is
 * the element type that SignInfo keeps in its list.
 */
package com.qq.reader.module.bookshelf.signup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  签到信息
 */

public class SignReward {

    public CheckInVideoAdInfo checkInVideoAdInfo;
    public Map<Integer, ArrayList<SignItem>> signItemsByDay;
    public int[] dailyRewardCounts;

    public SignReward() {
        // Insertion order is kept. Capacity 4 with load factor 0.8 gives a threshold of 3, so the
        // table grows once it holds more than three entries.
        signItemsByDay = new LinkedHashMap<>(4, 0.8f);
    }
    
    public void setCheckInVideoAdInfo(CheckInVideoAdInfo adInfo) {
        this.checkInVideoAdInfo = adInfo;
    }

    
    public static class DailySignItem implements Serializable{
		private static final long serialVersionUID = 2372229464945171814L;
		public int mSignedType;
        public int weekId;
        private List<SignItem> signItems = new ArrayList<SignItem>();
        
        public List<SignItem> getSignItems() {
        	return signItems;
        }
        
        public int getWeekId() {
			return weekId;
		}
        
        public int getmSignedType() {
			return mSignedType;
		}
        
        /**
         * Clears the old items first, so calling this again replaces them instead of stacking
         * duplicates. A missing signed or weekId reads as 0. If an array element is not an object,
         * getJSONObject throws and parsing stops, keeping the items added so far.
         */
        public void parseData(JSONObject cardJson) {
            mSignedType = cardJson.optInt("signed", 0);
            weekId = cardJson.optInt("weekId", 0);
            JSONArray jsonArray = cardJson.optJSONArray("dailySignInfos");
            signItems.clear();
            if (null != jsonArray) {
                try {
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        SignItem item = new SignItem();
                        item.parseData(jsonArray.getJSONObject(i));
                        // Runs after item.parseData, so the day's weekId overrides any weekId read
                        // from the item's extinfo.
                        item.setWeekId(weekId);
                        signItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

		public void setmSignedType(int mSignedType) {
			this.mSignedType = mSignedType;
		}
    }

    public static class SignItem implements Serializable{
        public int mItemId;
        public int mItemType;

        public int mCount;
        public String mPrize;
        public int mBookid;
        public boolean mNeedAddress;
        public String mExtInfo;
        
        private int weekId;
        private boolean isRewardVideo;
        
        public boolean isRewardVideo() {
			return isRewardVideo;
		}
        
        public int getWeekId() {
			return weekId;
		}
        
        public void setWeekId(int weekId) {
			this.weekId = weekId;
		}
        
        /**
         * mExtInfo keeps extinfo as raw text. The two flags are read only when extinfo is also a
         * JSON object and that text contains the key name.
         */
        public void parseData(JSONObject itemJson) {
            mNeedAddress = itemJson.optBoolean("needaddress");
            mCount = itemJson.optInt("pcount", 0);
            mPrize = itemJson.optString("prizeName");
            mExtInfo = itemJson.optString("extinfo");
            mItemId = itemJson.optInt("itemId");
            mBookid = itemJson.optInt("innerid", 0);

            if(mExtInfo != null){
            	JSONObject itemExtJson = itemJson.optJSONObject("extinfo");
            	// If the key is absent, isRewardVideo stays false. When present, only the value 1
            	// sets it to true.
            	if(itemExtJson != null && mExtInfo.contains("isrewardvideo")){
            		
            		isRewardVideo = itemExtJson.optInt("isrewardvideo") == 1;
            	}
            	if(itemExtJson != null && mExtInfo.contains("weekId")){
            		weekId = itemExtJson.optInt("weekId");
            	}
            }
        }
    }
}
