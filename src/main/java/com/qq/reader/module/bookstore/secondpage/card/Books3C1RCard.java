/*
 * Renders a second-page bookstore card that shows three books in one row, built from the FreeItems
 * in a JSON "list". parseData fills the item list and, unless the data is cached, draws random
 * indexes. attachView then binds the title, the more action and the books. The books come from
 * those indexes, or, when there are none, from the items with the books named in the page's "bids"
 * argument moved to the front. The discount flag set while binding is later read by openMoreUrl,
 * which extends the more URL for that one call only. Cards of type "21" replace the title's right
 * action: non-members get a login or pay-source link, and members get a refresh that redraws the
 * indexes from books not currently shown.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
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

public class Books3C1RCard extends SecondPageBaseCard {
    /**
     * Set on each bind to whether every shown book passes DiscountUtil.allItemsValid, and read
     * only through isDiscounted when the more link opens, so it always reflects the last bound
     * set.
     */
    private boolean hasDiscount;

  /**
   * 包月会员状态，0表示非会员
   */
  protected int monthVipStatus;

    /**
     * Positions into the item list of the books to show, filled by refreshRandomIndexes; bindBooks
     * uses them only when their count equals mDispaly and otherwise falls back to the bid
     * ordering.
     */
    protected int[] bookIndexes;
    /**
     * One slot view per shown book; bindBooks picks slot i % 3, so three books map one to one onto
     * the three slots.
     */
    private int[] bookLayoutIds = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3};


    public Books3C1RCard(NativeBasePage bindPage, String statParams) {
        super(bindPage, statParams);
        setCategoryType(1);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_3;
    }

    /**
     * Linear scan, used by refreshRandomIndexes to exclude positions already on screen.
     */
    private boolean containsIndex(int[] indexes, int idx) {
        for (int index : indexes) {
            if (idx == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the whole card when there are fewer items than mDispaly, so bindBooks never reads past
     * the end of the list.
     */
    @Override
    public void attachView() {
        List<Item> items = getItemList();
        if (items.size() >= mDispaly) {
			getCardRootView().setVisibility(View.VISIBLE);
            // The timestamp is set before statColumnExposure and the per-book exposures in
            // bindBooks, so all of them share this bind's sequence.
            sequence = System.currentTimeMillis();
            statColumnExposure();
			updateDividerVisibility();
			bindTitleInfo();
			bindMoreAction();
            bindBooks(items);
        } else {
			getCardRootView().setVisibility(View.GONE);
        }
    }

	/**
	 * When the card right above is an EntranceOneCard, the gray divider replaces the regular one;
	 * otherwise the regular one shows. Any exception is printed, and the dividers stay as far as
	 * they got.
	 */
	private void updateDividerVisibility() {
		try {
			if (EntranceOneCard.class.getSimpleName().equals
					(getLastCardName())) {
				ViewHolder.findCachedView(getCardRootView(), R.id.vs_gray_divider).setVisibility
						(View.VISIBLE);
				ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_divider).setVisibility
						(View.GONE);
			} else {
				ViewHolder.findCachedView(getCardRootView(), R.id.vs_gray_divider).setVisibility
						(View.GONE);
				ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_divider).setVisibility
						(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void statBookExposure(String bookId, int index) {
        statItemExposure("bid", bookId, index);
    }

  private boolean isDiscounted() {
    return hasDiscount;
  }

    /**
     * Picks mDispaly books and binds them to the slot views. Random indexes win when present and
     * of the right length; otherwise the items are copied, the books named in the comma-separated
     * "bids" argument are moved forward, and the first mDispaly are taken.
     */
    private void bindBooks(List<Item> items) {
        List<BookItem> books = new ArrayList<>();
        if (bookIndexes != null && mDispaly == bookIndexes.length) {
            for (int i = 0; i < mDispaly; i++) {
                books.add((BookItem) items.get(bookIndexes[i]));
            }
        } else {
            //将bids中指定的书籍排到前面
            Bundle bundleFromFrameActivity = getBindPage().getArguments();
            List<Item> sortedItems = new ArrayList<>(items);
            if (bundleFromFrameActivity != null) {
                String bids = bundleFromFrameActivity.getString("bids");
                if (!TextUtils.isEmpty(bids)) {
                    String[] bidArray = bids.split(",");
                    BookItem bookItem = null;
                    // Each bid searches the original items, not the reordered copy, and stops at
                    // its first match; a bid with no matching book moves nothing.
                    for (int i = 0; i < bidArray.length; i++) {
                        for (int j = 0; j < items.size(); j++) {
                            bookItem = (BookItem) items.get(j);
                            if (bidArray[i].equals(bookItem.getBookId() + "")) {
                                sortedItems.remove(bookItem);
                                // The insert slot is the bid's position in the bid list, capped at
                                // the list end, not the count of bids matched so far. Items [A,B,C,D] with bids "C,A"
                                // become [C,A,B,D]. With bids "X,C" the unmatched X still takes
                                // slot 0, so C lands at slot 1: [A,C,B,D].
                                sortedItems.add(Math.min(i, sortedItems.size()), bookItem);
                                break;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < mDispaly; i++) {
                books.add((BookItem) sortedItems.get(i));
            }
        }
    // Computed after the books are chosen, so openMoreUrl sees whether this exact set is all
    // discount-valid.
    hasDiscount = DiscountUtil.allItemsValid(books);
        for (int i = 0; i < mDispaly; i++) {
            FeedHor3BookItemView itemView = (FeedHor3BookItemView) ViewHolder.findCachedView
                    (getCardRootView(), bookLayoutIds[i % bookLayoutIds.length]);
            final FreeItem freeItem = (FreeItem) books.get(i);
            HorSlotBookModelByFreeItemAdapter slotAdapter = new
                    HorSlotBookModelByFreeItemAdapter();
            // The third argument is 2 for books DiscountUtil reports as valid and 1 otherwise.
            itemView.setViewData(slotAdapter.buildSlotModel(freeItem, 5, DiscountUtil.isValidItem
                    (freeItem) ? 2 : 1, getBookCoverType(), true));
      // Captured so the click statistic reports this slot's position.
      final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    freeItem.handleClick(getEvnetListener());
                    statItemClick("bid", String.valueOf(freeItem.getBookId()), position);
                    EventTrackAgent.onClick(view);
                }
            });
            // Exposure is recorded for each bound slot on every bind, so each attachView call
            // reports the shown books again.
            statBookExposure(freeItem.getBookId() + "", i);
        }
    }

    /**
     * Adds the category type to qurl only when every shown book is discounted, then restores the
     * saved value after either branch, so later calls start from the unmodified URL.
     */
    @Override
    protected void openMoreUrl() {
    final String baseQurl = qurl;
    if (isDiscounted()) {
      qurl = DiscountUtil.appendCateType(qurl);
    }
        if(isSpecialCardType()){
            //类型为21时，未登录先登录，否则打开附带paysource的链接
            try {
                UnifyCardTitle titleView = getTitleView();
                if (titleView != null) {
                    statItemClick(titleView.getRightTextValue(), "",
                            "", -1);
                }
                // When not logged in, the listener is asked to run function type 3 with
                // need_reload set instead of opening a URL.
                if (!LoginManager.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 3);
                    bundle.putBoolean("need_reload", true);
                    getEvnetListener().doFunction(bundle);
                } else {
                    // The local name shadows the field; the pay source is added to this.qurl,
                    // which may already carry the category type.
                    String qurl = appendPaySource(this.qurl, "by013");
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
      super.openMoreUrl();
        }
        qurl = baseQurl;
    }

    @Override
  protected int getDisplayCount() {
        return 3;
    }

    private String appendPaySource(String qurl, String paySource) {
        if (TextUtils.isEmpty(qurl) || TextUtils.isEmpty(paySource)) {
      return qurl;
        }
        if (!qurl.startsWith("uniteqqreader://nativepage/vip/open")) {
      return qurl;
        }

        if (qurl.contains("paysource")) {
      return qurl;
        }

        if (qurl.contains("?")) {
            qurl += "&paysource=" + paySource;
        } else {
            qurl += "?paysource=" + paySource;
        }
    return qurl;
    }

    /**
     * Non-type-21 cards reset to style 0 and use the parent's action. For type 21, non-members
     * (monthVipStatus 0) see style 9 with a membership link, members with more than three items
     * see a refresh button, and other members get the right part hidden.
     */
    @Override
    protected void bindRightAction(String rightText) {
        //类型为21的卡片特殊处理，否则走父类的通用处理逻辑
        UnifyCardTitle titleView = getTitleView();
        if (titleView == null) {
            return;
        }
        if (!isSpecialCardType()) {
            titleView.setStyle(0);
            super.bindRightAction(rightText);
            return;
        }

        boolean visible = true;
        if (monthVipStatus == 0) {
            // 非会员
            titleView.setStyle(9);
            rightText = "开通会员";
        } else {
            if (getItemCount() > 3) {
                titleView.setStyle(0);
                // 换一换
                titleView.setRightIconRefresh();
                rightText = "换一换";
            } else {
                visible = false;
            }
        }

        if (visible) {
            titleView.setRightPartVisibility(View.VISIBLE);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // monthVipStatus is read at click time, so a later parseData changes what an
                    // existing listener does.
                    if (monthVipStatus == 0) {
                        openMoreUrl();
                    } else {
                        refresh();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            titleView.setRightText(rightText);
        } else {
            titleView.setRightPartVisibility(View.GONE);
        }
    }

    /**
     * monthVipStatus is updated before any check, so it changes even when the list is rejected. A
     * missing "list" or one with fewer than three entries returns false and keeps the previous
     * items, because clearing happens only after that check.
     */
    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);
        JSONArray beans = jsonObject.optJSONArray("list");
        monthVipStatus = jsonObject.optInt("isMonthVip");
        if (beans == null) {
            return false;
        }
        int num = beans.length();
        if (num < 3 || num <= 0) {
            return false;
        }
        if (getItemList() != null) {
            getItemList().clear();
        }
        JSONObject book;
        for (int i = 0; i < num; i++) {
            book = beans.getJSONObject(i);
            FreeItem freeItem = new FreeItem();
            freeItem.parseData(book);
            addItem(freeItem);
        }

        // 判断是否为缓存数据 如果是缓存数据不需要刷新下标
        boolean dataFromCache = jsonObject.optBoolean("data_from_cache", false);
        // With page arguments present, cached data keeps the existing indexes; without arguments
        // the indexes are redrawn every time.
        Bundle bundleFromFrameActivity = getBindPage().getArguments();
        if (bundleFromFrameActivity != null) {
            bundleFromFrameActivity.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS",
                    false);
            if (!dataFromCache) {
                refreshRandomIndexes(true);
            }
        } else {
            refreshRandomIndexes(true);
        }
        return true;
    }

    /**
     * With no indexes yet, draws mDispaly positions from the whole list. Otherwise draws from the
     * positions not currently shown and writes them over bookIndexes, so a refresh avoids
     * repeating books. Example: five items with {0,1,2} shown leave [3,4], and a drawn 1 maps to
     * position 4. isRefresh is true only for network data whose isExpired holds.
     */
    protected void refreshRandomIndexes(boolean fromNet) {
        int totalCount = getItemList().size();
        // An empty list leaves bookIndexes untouched.
        if (totalCount == 0) {
            return;
        }
        boolean isRefresh = false;
        if (bookIndexes == null) {
            isRefresh = fromNet && isExpired();
            bookIndexes = getRandomListIndex(mDispaly, totalCount, isRefresh);
        } else {
            List<Integer> remainingIndexes = new ArrayList<>();
            for (int i = 0; i < totalCount; i++) {
                if (!containsIndex(bookIndexes, i)) {
                    remainingIndexes.add(i);
                }
            }
            isRefresh = fromNet && isExpired();
            int[] tempIndexes = getRandomListIndex(mDispaly, remainingIndexes.size(), isRefresh);
            for (int i = 0; i < tempIndexes.length; i++) {
                bookIndexes[i] = remainingIndexes.get(tempIndexes[i]);
            }
        }
    }
    /**
     * Type "21" switches openMoreUrl and bindRightAction to the membership behaviour.
     */
    public boolean isSpecialCardType() {
        return "21".equals(mType);
    }

    /**
     * Records the title click, redraws the indexes with fromNet false, then rebinds only when a
     * root view exists.
     */
    @Override
    public void refresh() {
        UnifyCardTitle titleView = getTitleView();
        if (titleView != null) {
            statItemClick(titleView.getRightTextValue(), "",
                    "", -1);
        }
        refreshRandomIndexes(false);
        if (getCardRootView() != null) {
            attachView();
        }
    }
}
