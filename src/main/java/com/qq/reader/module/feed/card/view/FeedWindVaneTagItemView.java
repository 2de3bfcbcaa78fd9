/*
 * Tag row with a name label and a tintable arrow icon, bound from a BaseSingleTagItemModel. Colors
 * are set apart from the data through setArrColor and setTextColor, which take color resource ids,
 * not color values. Each setViewData call reports the bound model to EventTrackAgent, even when it
 * is null.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class FeedWindVaneTagItemView
  extends HookRelativeLayout
  implements IComponentView
{
  private ImageView arrowView;
  private TextView nameView;

  public FeedWindVaneTagItemView(Context context)
  {
    super(context);
    initView(context);
  }

  public FeedWindVaneTagItemView(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public FeedWindVaneTagItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context)
  {
    View.inflate(context, R.layout.item_layout_feed_tags_withimg, this);
    this.nameView = ((TextView)findViewById(R.id.feed_tag_name));
    this.arrowView = ((ImageView)findViewById(R.id.feed_tag_arrow));
  }

  public void setArrColor(int colorResId)
  {
    // getColor resolves a resource id, so a raw color int passed here fails the lookup.
    int color = getResources().getColor(colorResId);
    // Tints a new drawable built from the arrow's constant state, not the drawable currently
    // shown; tintDrawables returns an array and only its first element is used.
    Drawable drawable = this.arrowView.getDrawable().getConstantState().newDrawable();
    this.arrowView.setImageDrawable(ColorDrawableUtils.tintDrawables(color, drawable)[0]);
  }

  public void setTextColor(int colorResId)
  {
    this.nameView.setTextColor(getResources().getColor(colorResId));
  }

  @Override
  public void setViewData(IComponentData data)
  {
    setViewData((BaseSingleTagItemModel)data);
  }

  public void setViewData(BaseSingleTagItemModel model)
  {
    if (model == null)
    {
      // A null model keeps the previous name but still reports the binding.
      EventTrackAgent.trackViewData(this, model);
      return;
    }
    if (this.nameView != null)
    {
      String tagName = model.getTagName();
      String text = tagName;
      // A null or empty tag name is shown as an empty string.
      if (TextUtils.isEmpty(tagName)) {
        text = "";
      }
      this.nameView.setText(text);
    }
    EventTrackAgent.trackViewData(this, model);
  }
}
