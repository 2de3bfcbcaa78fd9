/*
 * Shows up to three book packs parsed from the "bags" array, one per fixed slot in the layout.
 * parseData clears the item list before reading, so a response without "bags" leaves the card
 * empty, and attachView then logs only the column exposure. When items exist, the first slot is
 * always filled and the second and third are shown only if the list holds that many items;
 * otherwise they are hidden. Each shown pack logs an exposure with its pack id and slot position,
 * and a click logs the item click before passing the event on.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.ListBookBagItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Buy1C3RCard extends SecondPageBaseCard {
   /**
    * Position is the slot index 0 to 2, matching the index passed to statItemClick for the same
    * pack.
    */
   private void statPackExposure(long packId, int position) {
      this.statItemExposure("packid", String.valueOf(packId), position);
   }

   public Buy1C3RCard(NativeBasePage page, String type) {
      super(page, type);
   }

   @Override
   public void attachView() {
      int size = this.getItemList().size();
      // Column exposure is logged even when there are no packs to show.
      this.statColumnExposure();
      if(size > 0) {
         this.bindTitleInfo();
         this.bindRightAction("更多超值包");
         String.valueOf(System.currentTimeMillis());
         FeedBookPackView firstView = (FeedBookPackView)ViewHolder.findCachedView(this.getCardRootView(), R.id.bookcollectlist_item0);
         final ListBookBagItem firstItem = (ListBookBagItem)this.getItemList().get(0);
         firstView.setViewData(firstItem.buildViewModel());
         firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
               Buy1C3RCard.this.statItemClick("packid", String.valueOf(firstItem.getPackId()), 0);
               // The click is counted even when no event listener is set; only the item's own
               // handling is skipped.
               if(Buy1C3RCard.this.getEvnetListener() != null) {
                  firstItem.handleClick(Buy1C3RCard.this.getEvnetListener());
               }

               EventTrackAgent.onClick(clickedView);
            }
         });
         this.statPackExposure(firstItem.getPackId(), 0);
         FeedBookPackView secondView = (FeedBookPackView)ViewHolder.findCachedView(this.getCardRootView(), R.id.bookcollectlist_item1);
         // Each extra slot's visibility is set on every bind, so a rebind with fewer packs hides a
         // slot filled earlier.
         if(size > 1) {
            secondView.setVisibility(View.VISIBLE);
            final ListBookBagItem secondItem = (ListBookBagItem)this.getItemList().get(1);
            this.statPackExposure(secondItem.getPackId(), 1);
            secondView.setViewData(secondItem.buildViewModel());
            secondView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View clickedView) {
                  Buy1C3RCard.this.statItemClick("packid", String.valueOf(secondItem.getPackId()), 1);
                  if(Buy1C3RCard.this.getEvnetListener() != null) {
                     secondItem.handleClick(Buy1C3RCard.this.getEvnetListener());
                  }

                  EventTrackAgent.onClick(clickedView);
               }
            });
         } else {
            secondView.setVisibility(View.GONE);
         }

         FeedBookPackView thirdView = (FeedBookPackView)ViewHolder.findCachedView(this.getCardRootView(), R.id.bookcollectlist_item2);
         if(size > 2) {
            thirdView.setVisibility(View.VISIBLE);
            final ListBookBagItem thirdItem = (ListBookBagItem)this.getItemList().get(2);
            this.statPackExposure(thirdItem.getPackId(), 2);
            thirdView.setViewData(thirdItem.buildViewModel());
            thirdView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View clickedView) {
                  Buy1C3RCard.this.statItemClick("packid", String.valueOf(thirdItem.getPackId()), 2);
                  if(Buy1C3RCard.this.getEvnetListener() != null) {
                     thirdItem.handleClick(Buy1C3RCard.this.getEvnetListener());
                  }

                  EventTrackAgent.onClick(clickedView);
               }
            });
         } else {
            thirdView.setVisibility(View.GONE);
         }
      }

   }

   @Override
   public int getResLayoutId() {
      return R.layout.secondpage_buy_1c3r_card;
   }

   /**
    * Three matches the three pack slots bound in attachView.
    */
   @Override
   protected int getDisplayCount() {
      return 3;
   }

   @Override
   protected boolean parseData(JSONObject object) throws Exception {
      super.parseData(object);
      // Cleared before the array is checked, so a missing or empty "bags" drops any packs from an
      // earlier parse.
      this.getItemList().clear();
      JSONArray array = object.optJSONArray("bags");
      if(array != null) {
         int length = array.length();
         if(length > 0) {
            for(int i = 0; i < length; ++i) {
               JSONObject jsonObject = array.getJSONObject(i);
               ListBookBagItem item = new ListBookBagItem();
               item.parseData(jsonObject);
               this.addItem(item);
            }
         }
      }

      // Returns the base class's limit check, computed after the new packs are added.
      return this.hasReachedLimit();
   }
}
