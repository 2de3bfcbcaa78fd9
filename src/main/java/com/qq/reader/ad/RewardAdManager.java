package com.qq.reader.ad;

import android.app.Activity;

import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.xx.reader.ReaderApplication;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdManager {
	private static RewardAdManager instance;
	/**
	 * Counts per key last for the whole process and are never reset. The map is not synchronized.
	 */
	private static Map<String, Integer> requestCounts = new HashMap<String, Integer>();

	private RewardAdManager() {
	}

	public synchronized static RewardAdManager getInstance() {
		if (instance == null) {
			instance = new RewardAdManager();
		}
		return instance;
	}

	private void increaseCount(String key) {
		if (requestCounts.get(key) != null) {
			Integer count = requestCounts.get(key);
			requestCounts.put(key, count + 1);
		} else {
			requestCounts.put(key, 1);
		}
	}

	/**
	 * Every call counts toward the key, whatever the status. A key is eligible only from its
	 * second call on, with status 102006 or 5004 and at least one ad for "204135": the first call
	 * gives false, the second true.
	 */
	public boolean isRewardEligible(int status, String key) {
		boolean needReward = false;
		increaseCount(key);
		List<Advertisement> advertisements = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements("204135");
		// 指定状态码且请求达到两次
		if (102006 == status || 5004 == status) {
			if (advertisements != null && advertisements.size() > 0 && requestCounts.get(key) >= 2) {
				needReward = true;
			}
		}
		return needReward;
	}
	
	public void showRewardVideo(Activity ctx, RewardVideoAdRequestParam param, IRewardVideoShowListener l){
		
		// Sets load type 1 on the caller's own param object before handing it to AdManager.
		param.setLoadType(1);
		
		AdManager.getInstance().showRewardVideo(ctx, param, l);
		
	}
	
	public void downloadRewardVideo(Activity ctx, RewardVideoAdRequestParam param, IRewardVideoDownloadListener l){
		
		param.setLoadType(1);
						
		AdManager.getInstance().downloadRewardVideo(ctx, param, l);
		
	}

}
