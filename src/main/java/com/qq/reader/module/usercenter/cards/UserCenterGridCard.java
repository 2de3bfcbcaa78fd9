/*
 * Shows a titled grid of UserCenterGridItem entries produced by an IUserCenterGridItemBuilder,
 * through UserCenterGridAdapter inside an OtherGridView. parseData builds the items and title from
 * JSON. attachView builds them from null JSON when none exist yet, so the builder must be set
 * first. Clicking an item clears its red dot from the shared
 * AdvertisementRedPointHandler.redPointIds list, then handles the item directly or after a
 * successful login.
 */
package com.qq.reader.module.usercenter.cards;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.widget.OtherGridView;
import com.qq.reader.module.usercenter.adapter.UserCenterGridAdapter;
import com.qq.reader.module.usercenter.imp.IUserCenterGridItemBuilder;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserCenterGridCard extends BaseCard {
	private ArrayList<UserCenterGridItem> items;
	private String title;
	private IUserCenterGridItemBuilder builder;
	public UserCenterGridCard(NativeBasePage bindPage, String cardId) {
		super(bindPage, cardId);
	}
	@Override
	public int getResLayoutId(){
		return R.layout.qr_card_layout_usercenter_grid;
	}
	private void handleItemClick(UserCenterGridItem item){
		if (item != null && builder != null) {
			builder.handleClick(item);
		}
	}
    public boolean hasMore() {
        if (builder != null) {
            return builder.hasMore();
        }
        return false;
    }
	public void setBuilder(IUserCenterGridItemBuilder builder){
		this.builder = builder;
	}
	@Override
	public void attachView() {
		OtherGridView gridView = (OtherGridView) ViewHolder.get(getCardRootView(), R.id.gv_usercenter);
		// Falls back to builder defaults built from null JSON; a null builder here throws.
		if (items == null) {
			items = builder.buildItems(null);
			title = builder.getTitle();
		}
		if (items != null && items.size() > 0) {
			gridView.setAdapter(new UserCenterGridAdapter(getEvnetListener().getFromActivity(),items));
  			// Refreshes the tab's red point if any ids are already recorded in the shared list.
  			if(AdvertisementRedPointHandler.redPointIds.size()>0){
				AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
  			}
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					QRLogger.log(position);
					final UserCenterGridItem item = items.get(position);
					// Removes the first matching red dot id by index, hides this cell's dot and
					// marks the item so a rebind keeps the dot hidden. The tab point refreshes
					// only once the last id is gone.
					if(AdvertisementRedPointHandler.redPointIds.contains(item.getRedDotId())){
						item.setShowRedDot(false);
						int redDotID = AdvertisementRedPointHandler.redPointIds.indexOf(item.getRedDotId());
						AdvertisementRedPointHandler.redPointIds.remove(redDotID);
						ViewHolder.get(view,R.id.iv_reddot).setVisibility(View.GONE);
						if(AdvertisementRedPointHandler.redPointIds.size() == 0){
							AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
						}
					}
  	  				// Login-required items open login for logged-out users and run only if the
  	  				// result code is 1; the click is tracked either way.
  	  				if (!LoginManager.isLogin()&&item.isNeedLogin()) {
						ILoginNextTask loginNextTask = new ILoginNextTask() {

							@Override
							public void onNextStep(int loginResultCode) {
								if (loginResultCode == 1) {
									handleItemClick(item);
								}

							}
						};
						((ReaderBaseActivity) getEvnetListener()
								.getFromActivity()).mLoginNextTask = loginNextTask;
						((ReaderBaseActivity) getEvnetListener().getFromActivity())
								.startLogin();

					} else {
						handleItemClick(item);
					}
					EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
				}
			});
		}
		//字体加粗
		TextView titleTv = (TextView)ViewHolder.get(getCardRootView(), R.id.tv_title);
		// Fake bold on the paint thickens the title text, and an empty title hides the view.
		TextPaint paint = titleTv.getPaint();
		paint.setFakeBoldText(true);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}else{
			titleTv.setVisibility(View.GONE);
		}
			
	}

	@Override
	protected boolean parseData(JSONObject _jsonObject) throws Exception {
		if (builder != null) {
			items = builder.buildItems(_jsonObject);
			title = builder.getTitle();
			// Null or empty items reject the card; without a builder, parsing still succeeds.
			if (items == null || items.size() < 1) {
				return false;
			}
			return true;
		}else{
			return true;
		}
	}

}
