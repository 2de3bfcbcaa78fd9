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

	private static final int MAX_RETRY = 1;
	private final java.util.Set<String> cachedKeys = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
	private final Map<String, Integer> retryCounts = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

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

	/**
	 * The reward video of the position (its key, such as "204113") has been downloaded and waits to
	 * be shown; a failure of a cached video is not retried.
	 */
	public void markVideoCached(String key) {
		cachedKeys.add(key);
		retryCounts.remove(key);
	}

	/**
	 * A failed reward video of the position is loaded again at most MAX_RETRY times, and only while
	 * none is cached for it and the failure was no "no ad" answer (102006, 5004).
	 */
	public boolean shouldRetry(int code, String key) {
		if (cachedKeys.contains(key) || 102006 == code || 5004 == code) {
			return false;
		}
		Integer count = retryCounts.get(key);
		int done = count == null ? 0 : count;
		if (done >= MAX_RETRY) {
			return false;
		}
		retryCounts.put(key, done + 1);
		return true;
	}

}
