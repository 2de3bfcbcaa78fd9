/*
 * Shows eight free books in a grid of two rows of four, parsed from the "list" array of the card
 * JSON. parseData fills the item list and draws random indexes unless the page arguments carry a
 * comma-separated "bids" string. bindBooks then shows either the items at those indexes or the
 * list reordered so the named books come first, and it clears "bids" afterwards. It also records
 * whether every shown item passes DiscountUtil's check, which openMoreUrl reads for one call.
 * refresh draws a new random pick and rebinds.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.util.DiscountUtil;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books4C2RCard extends SecondPageBaseCard {
   /**
    * Row containers; the book at grid position p sits in row p / bookLayoutIds.length, so the two
    * arrays together fix the display count at 2 * 4 = 8.
    */
   private static int[] lineLayoutIds = new int[]{R.id.layout_hor_4_book_line_1, R.id.layout_hor_4_book_line_2};
   private static int[] bookLayoutIds = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3, R.id.layout_book_4};
   private boolean hasDiscount;
   /**
    * Item-list indexes of the books to show; null until randomizeIndexes or refresh sets it, and
    * bindBooks ignores it unless its length equals the display count.
    */
   private int[] randomIndexes;

   private void statBidExposure(String bid, int position) {
      this.statItemExposure("bid", bid, position);
   }

   public Books4C2RCard(NativeBasePage page, String type) {
      super(page, type);
   }

   /**
    * Leaves randomIndexes unchanged on an empty list; the expiry state is passed on only when
    * checkExpired is true.
    */
   private void randomizeIndexes(boolean checkExpired) {
      int size = this.getItemList().size();
      if(size == 0) {
         return;
      }

      this.randomIndexes = this.getRandomListIndex(this.getDisplayCount(), size, checkExpired && this.isExpired());
   }

   private boolean getHasDiscount() {
      return this.hasDiscount;
   }

   private void bindBooks(List<Item> items) {
      ArrayList shownItems = new ArrayList(this.getDisplayCount());
      int[] indexes = this.randomIndexes;
      int position = 0;
      int index;
      // A random pick of the right size wins; otherwise the page's "bids" ordering, or the plain
      // list order, is used.
      if(indexes != null && this.getDisplayCount() == this.randomIndexes.length) {
         for(index = 0; index < this.getDisplayCount(); ++index) {
            shownItems.add((BookItem)items.get(this.randomIndexes[index]));
         }
      } else {
         Bundle bundle = this.getBindPage().getArguments();
         ArrayList orderedItems = new ArrayList(items);
         if(bundle != null) {
            String bids = bundle.getString("bids");
            if(!TextUtils.isEmpty(bids)) {
               String[] bidArray = bids.split(",");

               // Move the books listed in "bids" to the front, in the listed order
               for(int bidIndex = 0; bidIndex < bidArray.length; ++bidIndex) {
                  for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                     BookItem item = (BookItem)items.get(itemIndex);
                     if(bidArray[bidIndex].equals("" + item.getBookId())) {
                        orderedItems.remove(item);
                        // For bids "30,10", book 30 goes to index 0 and then book 10 to index 1;
                        // Math.min caps the insert position at the list's end.
                        orderedItems.add(Math.min(bidIndex, orderedItems.size()), item);
                        break;
                     }
                  }
               }
            }

            // Clearing "bids" means the ordering is applied once, and the next parseData sees no
            // bids and draws random indexes.
            bundle.putString("bids", "");
         }

         for(index = 0; index < this.getDisplayCount(); ++index) {
            shownItems.add((BookItem)orderedItems.get(index));
         }
      }

      // Stored for openMoreUrl, which adds the category type to the more-link only when every
      // shown item is valid under DiscountUtil.
      this.hasDiscount = DiscountUtil.allItemsValid(shownItems);

      for(; position < this.getDisplayCount(); ++position) {
         final FreeItem bookItem = (FreeItem)shownItems.get(position);
         // Position 5 maps to row 5 / 4 = 1 and slot 5 % 4 = 1, the second book of the second row.
         View lineView = ViewHolder.findCachedView(this.getCardRootView(), lineLayoutIds[position / bookLayoutIds.length]);
         FeedHor4BookItemView bookView = (FeedHor4BookItemView)ViewHolder.findCachedView(lineView, bookLayoutIds[position % bookLayoutIds.length]);
         // The third slot-model argument is 2 for items DiscountUtil.isValidItem accepts and 1
         // otherwise.
         bookView.setViewData((new HorSlotBookModelByFreeItemAdapter()).buildSlotModel(bookItem, 5, DiscountUtil.isValidItem(bookItem)?2:1, mBookCoverType, true));
         // Copied into a final local so the click listener reports this slot's position.
         final int clickPosition = position;
         bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
               bookItem.handleClick(Books4C2RCard.this.getEvnetListener());
               Books4C2RCard.this.statItemClick("bid", String.valueOf(bookItem.getBookId()), clickPosition);
               EventTrackAgent.onClick(clickedView);
            }
         });
         this.statBidExposure("" + bookItem.getBookId(), position);
      }

   }

   @Override
   public void attachView() {
      List<Item> items = this.getItemList();
      // With fewer than mDispaly items the whole card is hidden rather than partly filled.
      if(items.size() >= mDispaly) {
         this.getCardRootView().setVisibility(View.VISIBLE);
         this.sequence = System.currentTimeMillis();
         this.statColumnExposure();
         this.bindTitleInfo();
         UnifyCardTitle title = this.getTitleView();
         if(title != null) {
            title.setSubTitle("");
         }

         this.bindMoreAction();
         this.bindBooks(items);
      } else {
         this.getCardRootView().setVisibility(View.GONE);
      }

   }

   @Override
   public int getResLayoutId() {
      return R.layout.qr_card_layout_feed_grid_2x4_ver_book;
   }

   @Override
   public boolean parseData(JSONObject object) throws Exception {
      super.parseData(object);
      JSONArray array = object.optJSONArray("list");
      if(array != null) {
         int length = array.length();
         // An array shorter than the display count leaves the existing items untouched.
         if(length > 0 && length >= this.getDisplayCount()) {
            if(this.getItemList() != null) {
               this.getItemList().clear();
            }

            for(int i = 0; i < length; ++i) {
               JSONObject jsonObject = array.getJSONObject(i);
               FreeItem item = new FreeItem();
               item.setFromBid(mFromBid);
               item.parseData(jsonObject);
               this.addItem(item);
            }

            Bundle bundle = this.getBindPage().getArguments();
            // Random indexes are drawn only when no "bids" ordering is pending, so bindBooks falls
            // back to that ordering.
            if(bundle == null || TextUtils.isEmpty(bundle.getString("bids"))) {
               this.randomizeIndexes(true);
            }
         }
      }

      return this.hasReachedLimit();
   }

   @Override
   protected void openMoreUrl() {
      // Swaps in the discount URL just for the superclass call and then restores qurl, so the
      // stored link is unchanged for later calls.
      final String baseQurl = this.qurl;
      if(this.getHasDiscount()) {
         this.qurl = DiscountUtil.appendCateType(this.qurl);
      }

      super.openMoreUrl();
      this.qurl = baseQurl;
   }

   @Override
   public void refresh() {
      // Drawing new indexes makes the next bind show a fresh random set rather than reuse the
      // previous pick.
      this.randomIndexes = this.getRandomListIndex(this.getDisplayCount(), this.getItemList().size(), true);
      if(this.getCardRootView() != null) {
         this.attachView();
      }

   }

   @Override
   protected int getDisplayCount() {
      return lineLayoutIds.length * bookLayoutIds.length;
   }
}
