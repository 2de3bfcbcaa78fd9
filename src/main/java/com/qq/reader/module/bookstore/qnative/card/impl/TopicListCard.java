/*
 * Topic list card that reuses the book-collection list card under the type "TopicListCard". Each
 * item it creates is a TopicItem, and every position inflates the same item layout, which
 * TopicItem fills.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookCollectItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

public class TopicListCard extends ListCard4BookCollectList {

  public TopicListCard(NativeBasePage nativeBasePage) {
    super(nativeBasePage, "TopicListCard");
  }

  public static class TopicItem extends ListBookCollectItem {
    /**
     * The cast requires that the item layout's root is a MonthAreaSecondTopicLayout; position and
     * select are ignored.
     */
    @Override
    public void bindView(View view,int position, boolean select) {
      ((MonthAreaSecondTopicLayout) view).setBookCollectListItemData(this);
    }
  }

  @Override
  public Item createItem() {
    return new TopicItem();
  }

  @Override
  public int getItemResLayoutId(int i) {
    return R.layout.item_month_area_second_topic;
  }
}
