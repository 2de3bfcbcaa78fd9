/*
 * Renders a grid of six books in two rows of three, built from the FreeItems in a JSON "list".
 * parseData fills the items and draws random indexes only when the page arguments carry no "bids".
 * attachView then binds the title, the more action and the books, using those indexes or, without
 * them, the bid order; the bids are cleared once used. The discount flag computed while binding
 * feeds openMoreUrl, which extends the more URL for that one call. refresh draws a new random set
 * and rebinds.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.util.DiscountUtil;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books3C2RCard extends SecondPageBaseCard {
  /**
   * Whether every currently bound book is discount-valid; read through isDiscounted when the more
   * link opens.
   */
  private boolean hasDiscount;

  /**
   * Static arrays shared by every instance; their lengths give getDisplayCount its 2 × 3 = 6.
   */
  private static int[] bookLayoutIds = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id
          .layout_book_3};
  private static int[] bookLineLayoutIds = new int[]{R.id.layout_hor_3_book_line_1, R.id
          .layout_hor_3_book_line_2};
  /**
   * Positions of the six books to show; bindBooks uses them only when exactly getDisplayCount() of
   * them are set.
   */
  private int[] bookIndexes;

  public Books3C2RCard(NativeBasePage bindPage, String statParams) {
    super(bindPage, statParams);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.qr_card_layout_feed_grid_2x3_ver_book;
  }

  private void statBookExposure(String bookId, int index) {
    statItemExposure("bid", bookId, index);
  }

  /**
   * Hides the card when there are fewer items than mDispaly; otherwise sets a fresh sequence
   * before the exposure statistics and binds everything.
   */
  @Override
  public void attachView() {
    List<Item> items = getItemList();
    if (items.size() >= mDispaly) {
      getCardRootView().setVisibility(View.VISIBLE);
      sequence = System.currentTimeMillis();
      statColumnExposure();
      bindTitleInfo();
      bindMoreAction();
      bindBooks(items);
    } else {
      getCardRootView().setVisibility(View.GONE);
    }
  }

  /**
   * Random indexes of the right length win; otherwise the books named in "bids" are moved forward
   * in a copy of the items, and the first six are taken.
   */
  private void bindBooks(List<Item> items) {
    List<BookItem> books = new ArrayList<>(getDisplayCount());
    if (bookIndexes != null && getDisplayCount() == bookIndexes.length) {
      for (int i = 0; i < getDisplayCount(); i++) {
        books.add((BookItem) items.get(bookIndexes[i]));
      }
    } else {
      //将bids中指定的书籍排到前面，用过后清空bids
      Bundle bundleFromFrameActivity = getBindPage().getArguments();
      List<Item> sortedItems = new ArrayList<>(items);
      if (bundleFromFrameActivity != null) {
        String bids = bundleFromFrameActivity.getString("bids");
        if (!TextUtils.isEmpty(bids)) {
          String[] bidArray = bids.split(",");
          BookItem bookItem = null;
          for (int i = 0; i < bidArray.length; i++) {
            for (int j = 0; j < items.size(); j++) {
              bookItem = (BookItem) items.get(j);
              if (bidArray[i].equals(bookItem.getBookId() + "")) {
                sortedItems.remove(bookItem);
                // A bid's slot is its position in the bid list, capped at the list end, so bids
                // "B,A" over [A,B,C] give [B,A,C].
                sortedItems.add(Math.min(i, sortedItems.size()), bookItem);
                break;
              }
            }
          }
        }
        // Clearing bids means later binds without indexes keep the list's own order instead of
        // applying the bids again.
        bundleFromFrameActivity.putString("bids", "");
      }

      for (int i = 0; i < getDisplayCount(); i++) {
        books.add((BookItem) sortedItems.get(i));
      }
    }
    hasDiscount = DiscountUtil.allItemsValid(books);
    for (int i = 0; i < getDisplayCount(); i++) {
      // i / 3 picks the row and i % 3 the slot within it: i = 4 gives the second line and its
      // layout_book_2.
      View viewLine = ViewHolder.findCachedView(getCardRootView(),
              bookLineLayoutIds[(i / bookLayoutIds.length)]);
      FeedHor3BookItemView itemView = (FeedHor3BookItemView) ViewHolder.findCachedView
              (viewLine, bookLayoutIds[i % bookLayoutIds.length]);
      final FreeItem freeItem = (FreeItem) books.get(i);
      HorSlotBookModelByFreeItemAdapter slotAdapter = new
              HorSlotBookModelByFreeItemAdapter();
      itemView.setViewData(slotAdapter.buildSlotModel(freeItem, 5, DiscountUtil.isValidItem
              (freeItem)
              ? 2 : 1, mBookCoverType, true));
      final int position = i;
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          freeItem.handleClick(getEvnetListener());
          statItemClick("bid", String.valueOf(freeItem.getBookId()), position);
          EventTrackAgent.onClick(view);
        }
      });
      statBookExposure(freeItem.getBookId() + "", i);
    }
  }

  @Override
  protected int getDisplayCount() {
    return bookLineLayoutIds.length * bookLayoutIds.length;
  }

  /**
   * Restores the saved qurl after the parent opens it, so the category type is added only for this
   * call.
   */
  @Override
  protected void openMoreUrl() {
    final String baseQurl = qurl;
    if (isDiscounted()) {
      qurl = DiscountUtil.appendCateType(qurl);
    }
    super.openMoreUrl();
    qurl = baseQurl;
  }

  private boolean isDiscounted() {
    return hasDiscount;
  }

  /**
   * Every path returns hasReachedLimit(); a missing list or one with fewer than six entries leaves
   * the old items in place.
   */
  @Override
  public boolean parseData(JSONObject jsonObject) throws Exception {
    super.parseData(jsonObject);
    JSONArray beans = jsonObject.optJSONArray("list");
    if (beans == null) {
      return hasReachedLimit();
    }
    int num = beans.length();
    if (num <= 0 || num < getDisplayCount()) {
      return hasReachedLimit();
    }
    if (getItemList() != null) {
      getItemList().clear();
    }
    JSONObject book;
    for (int i = 0; i < num; i++) {
      book = beans.getJSONObject(i);
      FreeItem freeItem = new FreeItem();
      freeItem.setFromBid(mFromBid);
      freeItem.parseData(book);
      addItem(freeItem);
    }
    Bundle bundleFromFrameActivity = getBindPage().getArguments();
    String bids = bundleFromFrameActivity.getString("bids");
    // With bids present no new indexes are drawn, so bookIndexes keeps its earlier value; while
    // that is null, bindBooks takes the bid-ordered path.
    if (TextUtils.isEmpty(bids)) {
      refreshRandomIndexes(true);
    }
    return hasReachedLimit();
  }

  /**
   * Draws six positions from the whole list without excluding those shown; the refresh flag is
   * true only for network data whose isExpired holds.
   */
  private void refreshRandomIndexes(boolean fromNet) {
    int totalCount = getItemList().size();
    if (totalCount == 0) {
      return;
    }
    bookIndexes = getRandomListIndex(getDisplayCount(), totalCount,
            fromNet && isExpired());
  }

  @Override
  public void refresh() {
    // Drawing new indexes makes the next bind show a fresh random set rather than the first six
    // items.
    bookIndexes = getRandomListIndex(getDisplayCount(), getItemList().size(), true);
    if (getCardRootView() != null) {
      attachView();
    }
  }
}
