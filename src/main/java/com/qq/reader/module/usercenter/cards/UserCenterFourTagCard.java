/*
 * Renders up to four entrance views from UserCenterGridItem entries made by an
 * IUserCenterGridItemBuilder. parseData builds the items from the card's JSON and fails when none
 * come back. If parseData left no items, attachView builds them from null JSON, so the builder
 * must be set by then. It then binds each item to one entrance slot in order and hides the fourth
 * slot when fewer than four items exist.
 */
package com.qq.reader.module.usercenter.cards;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.imp.IUserCenterGridItemBuilder;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.qq.reader.module.usercenter.view.UserCenterEntranceView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserCenterFourTagCard extends BaseCard {

  /**
   * Slot ids in display order, indexed by item position, so at most four items fit; a fifth would
   * index past the array.
   */
  private final int[] entranceIds = new int[]{R.id.layout_entrance_1, R.id.layout_entrance_2,
      R.id.layout_entrance_3, R.id.layout_entrance_4};
  private IUserCenterGridItemBuilder builder;
  private ArrayList<UserCenterGridItem> items;

  public UserCenterFourTagCard(NativeBasePage page, String cardId) {
    super(page, cardId);
  }

  /**
   * Delegates the action to the builder and does nothing when either the item or the builder is
   * null.
   */
  final void handleItemClick(UserCenterGridItem item) {
    if (item != null && builder != null) {
      builder.handleClick(item);
    }
  }

  public void setBuilder(IUserCenterGridItemBuilder builder) {
    this.builder = builder;
  }

  @Override
  public void attachView() {
    if (items == null) {
      items = builder.buildItems(null);
    }
    // With fewer than four items, the default dot 104038 is added and the tab's red point
    // refreshed, but only when that dot is absent and the handler says it should show.
    if(items.size()<4){
      ViewHolder.get(getCardRootView(),entranceIds[3]).setVisibility(View.GONE);
      if(!RedDotManager.getInstance().hasDot("104038") && AdvertisementRedPointHandler.shouldShowRedPoint()){
        RedDotManager.getInstance().addDefaultDot("104038");
        AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
      }
    }else{
      ViewHolder.get(getCardRootView(),entranceIds[3]).setVisibility(View.VISIBLE);
    }
    for(int i = 0; i<items.size(); i++){
      UserCenterEntranceView view = (UserCenterEntranceView) ViewHolder.get(getCardRootView(),entranceIds[i]);
      final UserCenterGridItem item = items.get(i);
      view.setViewData(item);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Logged-out users on login-required items are sent to login, and the stored next task
          // handles the item only when the result code is 1.
          if (!LoginManager.isLogin() && item.isNeedLogin()) {
            ILoginNextTask loginNextTask = new ILoginNextTask() {

              @Override
              public void onNextStep(int loginResultCode) {
                if (1 == loginResultCode) {
                  handleItemClick(item);
                }
              }
            };
            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = loginNextTask;
            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
          } else {
            handleItemClick(item);
          }
          EventTrackAgent.onClick(v);
        }
      });
    }
  }

  @Override
  public boolean isNeedCustomCardDecoration() {
    // Sets the decoration as a side effect on each call; returning true makes the custom
    // decoration apply.
    CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
    builder.margin(16,4,16,16);
    builder.padding(0,0,0,0);
    setCardDecorationModel(builder.build());
    return true;
  }

  @Override
  protected boolean parseData(JSONObject _jsonObject) throws Exception {
    if (builder != null) {
      items = builder.buildItems(_jsonObject);
      // A null or empty result fails parsing. Without a builder, parsing succeeds and the items
      // are left for attachView to build.
      if (items == null || items.size() < 1) {
        return false;
      }
      return true;
    } else {
      return true;
    }
  }

  /**
   * Returns false when no builder is set.
   */
  public boolean hasMore() {
    if (builder != null) {
      return builder.hasMore();
    }
    return false;
  }

  @Override
  public int getResLayoutId() {
    return R.layout.qr_card_layout_usercenter_four_grid;
  }
}
