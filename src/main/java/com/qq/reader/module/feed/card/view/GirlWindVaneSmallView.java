/*
 * Small book label for a WindVaneSmallViewModel: each constructor inflates the same layout into
 * this linear layout, and setViewData writes the model's subtitle into bookname_tv, then reports
 * the binding to EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneSmallViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class GirlWindVaneSmallView
  extends HookLinearLayout
  implements IComponentView
{
  private Context context;

  public GirlWindVaneSmallView(Context context)
  {
    super(context);
    this.context = context;
    // Inflating with this as root attaches the layout as this view's child, so bookname_tv is
    // looked up on this view.
    LayoutInflater.from(context).inflate(R.layout.item_windvane_small_girl, this);
  }

  public GirlWindVaneSmallView(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.item_windvane_small_girl, this);
  }

  public GirlWindVaneSmallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.item_windvane_small_girl, this);
  }

  @Override
  public void setViewData(IComponentData data)
  {
    // Casts without a check; any other IComponentData type throws ClassCastException.
    setViewData((WindVaneSmallViewModel)data);
  }

  /**
   * There is no null check here: model must be non-null, since its subtitle is read directly.
   */
  public void setViewData(WindVaneSmallViewModel model)
  {
    ((TextView)ViewHolder.get(this, R.id.bookname_tv)).setText(model.subtitle);
    EventTrackAgent.trackViewData(this, model);
  }
}
