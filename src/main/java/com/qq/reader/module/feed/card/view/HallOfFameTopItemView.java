/*
 * Selectable tab in a hall-of-fame list: it shows a title, keeps its position through setIndex and
 * getIndex, and changes the title color when onSelected or onDeselected is called. onSelected also
 * sends a statistics event each time it runs, so repeated calls record repeated events.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.HallOfFameTabItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class HallOfFameTopItemView
  extends HookLinearLayout
{
  private View dividerView;
  /**
   * Position set by the owner and never derived here, so getIndex returns 0 until setIndex is
   * called.
   */
  private int index;
  private TextView titleView;
  private RelativeLayout tabView;

  public HallOfFameTopItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.localstore_card_stack_right_item, this, true);
    initViews(this);
  }
  
  private void initViews(View view)
  {
    this.titleView = ((TextView)view.findViewById(R.id.author_tab_title));
    this.dividerView = view.findViewById(R.id.author_divider_line);
    this.tabView = ((RelativeLayout)ViewHolder.get(view, R.id.author_tab));
  }

  public int getIndex()
  {
    return this.index;
  }

  public void onDeselected()
  {
    TextView textView = this.titleView;
    ReaderApplication application = ReaderApplication.getApplicationImp();
    // Colors are read from the application's resources, not from this view's context.
    textView.setTextColor(application.getResources().getColor(com.xx.pay.R.color.common_color_gray400));
  }

  public void onSelected()
  {
    // Records the stat event before recoloring, on every call.
    RDM.stat("event_F324", null, ReaderApplication.getApplicationImp().getApplicationContext());
    TextView textView = this.titleView;
    ReaderApplication application = ReaderApplication.getApplicationImp();
    textView.setTextColor(application.getResources().getColor(com.xx.pay.R.color.common_color_blue500));
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public void setRootViewHeight(int height)
  {
    // Only writes the height into the existing layout params and requests no layout, so the new
    // height takes effect on the next layout pass.
    this.tabView.getLayoutParams().height = height;
  }

  public void setTabItemData(HallOfFameTabItem item)
  {
    this.titleView.setText(item.getTitle());
  }

  public void setTabTitle(String title)
  {
    this.titleView.setText(title);
  }
}
