/*
 * Author row that shows an avatar, a level badge, a name and an introduction from a
 * HallOfFameAuthorItem. The constructor inflates the layout and caches its child views;
 * setAuthorItemData then fills each of them and always shows the divider.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.item.HallOfFameAuthorItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.widget.ImageMaskView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class HallOfFameAuthorItemView
  extends HookLinearLayout
{
  private ImageMaskView headImageView;
  private ImageView levelView;
  private TextView titleView;
  private View dividerView;
  private TextView introView;

  public HallOfFameAuthorItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.localstore_card_author_right, this, true);
    initViews();
  }

  private int getLevelResId(HallOfFameAuthorItem item)
  {
    // The item's label must be an integer string, for example "3" becomes 3 before the icon
    // lookup; a non-numeric or null label throws NumberFormatException.
    return Utility.getAuthorLevelIconRes(Integer.valueOf(item.getLabel()));
  }

  private void initViews()
  {
    this.headImageView = ((ImageMaskView)findViewById(R.id.author_head_img));
    this.levelView = ((ImageView)findViewById(R.id.author_head_level));
    this.titleView = ((TextView)findViewById(R.id.author_info_title));
    this.introView = ((TextView)findViewById(R.id.author_info_introduction));
    this.dividerView = findViewById(R.id.author_divider_line);
  }

  public void setAuthorItemData(HallOfFameAuthorItem item)
  {
    // Loads the avatar into the mask view's inner ImageView, not into the mask view itself, using
    // the shared default image options.
    YWImageLoader.displayImageWithConfig(this.headImageView.getImageView(), item.getImg(), YWImageOptionUtil.getInstance().defaultConfig());
    this.levelView.setBackgroundResource(getLevelResId(item));
    this.titleView.setText(item.getName());
    this.introView.setText(item.getIntro());
    // The divider is made visible on every bind; nothing in this class hides it.
    this.dividerView.setVisibility(View.VISIBLE);
  }
}
