/*
 * List row for a ListenBookListItem: the constructor inflates the row layout and caches its cover,
 * title, subtitle and divider views, and setBookCollectListItemData loads the cover image and
 * writes the title and description. The divider is controlled on its own through
 * setDividerVisible.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.item.ListenBookListItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class ListenBooklistView
  extends HookLinearLayout
{
  private ImageView coverView;
  private View dividerView;
  private TextView subtitleView;
  private TextView titleView;

  public ListenBooklistView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Inflated with attachToRoot set to true, so the row's children become children of this view.
    LayoutInflater.from(context).inflate(R.layout.concept_feedhotbooklistview, this, true);
    initViews();
  }

  private void initViews()
  {
    this.coverView = ((ImageView)findViewById(R.id.concept_cover_img));
    this.titleView = ((TextView)findViewById(R.id.concept_title));
    this.subtitleView = ((TextView)findViewById(R.id.concept_the_latest_chapters_about));
    this.dividerView = findViewById(R.id.concept_divider);
  }

  public void setBookCollectListItemData(ListenBookListItem item)
  {
    YWImageLoader.displayImageWithConfig(this.coverView, item.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());
    this.titleView.setText(item.getTitle());
    // The subtitle view shows the item's description; the divider is left as it is.
    this.subtitleView.setText(item.getDesc());
  }

  public void setDividerVisible(boolean visible)
  {
    if (visible)
    {
      this.dividerView.setVisibility(View.VISIBLE);
      return;
    }
    // Hiding uses GONE, so the divider gives up its space instead of leaving a blank gap.
    this.dividerView.setVisibility(View.GONE);
  }
}
