/*
 * Shows one operational advert card with a cover, title, intro, author avatar and nickname.
 * parseData builds advItem from the JSON, and attachView, which reads advItem without a null
 * check, fills the views and hides any text that is empty. attachView also dims the cover in night
 * mode, binds the stat data and sends an exposure event each time it runs. Tapping the card opens
 * the advert URL and logs a click event; tapping the avatar or nickname opens the author's profile
 * and logs its own event.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.findpage.entity.FindPageAdvBaseItem;
import com.qq.reader.module.findpage.entity.FindPagePageAdvItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 运营广告卡片
 * */
public class FindPageOperateAdvCard extends FindPageBaseCard  {
	/**
	 * Set by parseData and read both by attachView and by the click listeners at the moment they
	 * fire.
	 */
	FindPagePageAdvItem advItem;
	
	/**
	 * The style kept in cardStyle is sent as "origin" with both the exposure and click events.
	 */
	public FindPageOperateAdvCard(NativeBasePage nativeBasePage, String cid,String sid,int style) {
		super(nativeBasePage, cid);
		this.sourceId = sid;
		cardStyle = style;
	}

	@Override
	public void attachView() {
		ImageView cover = ViewHolder.get(getCardRootView(),R.id.operateadv_cover);
		TextView title  = ViewHolder.get(getCardRootView(),R.id.operateadv_title);
		TextView desc   = ViewHolder.get(getCardRootView(),R.id.operateadv_intro);
		TextView name   = ViewHolder.get(getCardRootView(),R.id.operateadv_name);
		ImageView avatar = ViewHolder.get(getCardRootView(),R.id.avatar_img);
		View cardView =  ViewHolder.get(getCardRootView(),R.id.operateadv_view);
        // In night mode the cover's alpha is set to 201 of 255, about 79% opacity.
        if(NightModeConfig.isNightMode) {
            if(cover != null) {
                cover.setImageAlpha(201);
            }
        }
		if (!TextUtils.isEmpty(advItem.getTitle())) {
			title.setText(advItem.getTitle());
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(advItem.getIntro())) {
			desc.setText(advItem.getIntro());
			desc.setVisibility(View.VISIBLE);
		} else {
			desc.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(advItem.getNickname())){
			name.setText(advItem.getNickname());
			name.setVisibility(View.VISIBLE);
		}else{
			name.setVisibility(View.GONE);
		}
	   // The divider's visibility is decided by the base class from the previous card, checked
	   // against the refresh, title, ad and new-topic card tags.
	   View div = ViewHolder.get(getCardRootView(), R.id.card_divider);
	   if(div != null){
		   ArrayList<String> lastCards = new ArrayList<String>();
		   lastCards.add(DataConstans.refreshCardTag);
		   lastCards.add(DataConstans.titleCardTag);
		   lastCards.add(DataConstans.adCardTag);
		   lastCards.add(DataConstans.newTopicCardTag);
		   setVisibilityByLastCard(div, lastCards);
	   }
	   YWImageLoader.displayImageWithConfig(avatar,advItem.getUserIcon(), YWImageOptionUtil.getInstance().userIconCircleConfig());
	   YWImageLoader.displayImageWithConfig(cover, advItem.getImageUrl(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());

	   // Beyond the advert id under "aid", the stat data also carries the advert's origin as "cl".
	   StatisticsBinder.bindStatistical(cardView,new DefaultItemStat("aid", advItem.getAdId()) {
		   @Override
		   public void collect(DataSet set) {
			   super.collect(set);
			   set.put("cl",advItem.getOrigin());
		   }
	   });

	   cardView.setOnClickListener(new View.OnClickListener() {

		   @Override
		   public void onClick(View v) {

			   try {
				   // The URL opens only when an event listener exists and the URL is non-empty.
				   // Failures are caught so that the click event below is still logged.
				   if(getEvnetListener()!=null&&!TextUtils.isEmpty(advItem.getUrl())){
					   URLCenter.excuteURL(getEvnetListener().getFromActivity(),advItem.getUrl());
				   }
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
			   // The click event is logged on every tap, even when no URL was opened.
			   Map<String,String> map = new HashMap<String,String>();
			   map.put("origin", cardStyle+"");
			   map.put("cl",advItem.getOrigin());
			   map.put("ad_id",advItem.getAdId());
			   RDM.stat("event_C318",map, ReaderApplication.getApplicationImp());
			   EventTrackAgent.onClick(v);
		   }
	   });
	   
		// The avatar and the nickname share one listener, so both lead to the same profile.
		avatar.setOnClickListener(clickListener);
		name.setOnClickListener(clickListener);
		
		// The exposure event is sent on every attachView call, not once per card.
		Map<String,String> map2 = new HashMap<String,String>();
		map2.put("origin", cardStyle+"");
		map2.put("cl",advItem.getOrigin());
		map2.put("ad_id",advItem.getAdId());
		RDM.stat("event_C317",map2, ReaderApplication.getApplicationImp());
	   //做埋点 rdm
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		// Null input returns false; any other object is accepted without checking its fields.
		if(jsonObject == null) {
			return false;
		}else {
			advItem = new FindPagePageAdvItem();
			advItem.parseData(jsonObject);
		}
		return true;
	}
	
	/**
	 * Opens the author's profile, treating the user as a manito only when the flag equals 1. The
	 * profile event is logged only when advItem exists, while the click is tracked in every case.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FindPageAdvBaseItem item = advItem;
			if (item != null) {
				boolean isManito = item.getManitoFlag() == 1;
				JumpActivityUtil.goUserProfile(getEvnetListener().getFromActivity(), isManito,
						advItem.getAuthorId() + "", advItem.getUserIcon(), advItem.getNickname());
				RDM.stat("event_C319", null, ReaderApplication.getApplicationImp());
			}
			EventTrackAgent.onClick(v);
		}
	};
	

	@Override
	public int getResLayoutId() {
		return R.layout.findpage_operateadv_card_layout;
	}

}
