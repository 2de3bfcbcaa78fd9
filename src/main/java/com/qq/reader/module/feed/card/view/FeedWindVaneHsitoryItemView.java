/*
 * Row view that shows one WindVaneTagHistoryModel as an issue label and a tag name. Tapping the
 * row opens the model's qurl through URLCenter, using the activity from the event listener.
 * setEventListener must be called before a tap for navigation to happen; without it the tap is
 * only tracked. Every setViewData call, including one with null, reports the bound data to
 * EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneTagHistoryModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class FeedWindVaneHsitoryItemView
  extends HookRelativeLayout
  implements IComponentView
{
  private IEventListener eventListener;
  private TextView issueView;
  private TextView tagView;

  public FeedWindVaneHsitoryItemView(Context context)
  {
    super(context);
    initView(context);
  }

  public FeedWindVaneHsitoryItemView(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public FeedWindVaneHsitoryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context)
  {
    // Inflates into this layout itself, so the child ids below are found on this view.
    View.inflate(context, R.layout.item_layout_feed_windvane_history, this);
    this.issueView = ((TextView)findViewById(R.id.feed_windvane_his_issue));
    this.tagView = ((TextView)findViewById(R.id.feed_windvane_his_tag));
  }

  public void setEventListener(IEventListener eventListener)
  {
    this.eventListener = eventListener;
  }

  @Override
  public void setViewData(IComponentData data)
  {
    // Casts without a check; data of any other IComponentData type throws ClassCastException here.
    setViewData((WindVaneTagHistoryModel)data);
  }

  public void setViewData(final WindVaneTagHistoryModel cardModel)
  {
    if (cardModel == null)
    {
      // Null data leaves the previous texts and click handler in place but still reports the
      // binding.
      EventTrackAgent.trackViewData(this, cardModel);
      return;
    }
    if (this.issueView != null)
    {
      // A null or empty issue is shown as an empty string.
      String issue = TextUtils.isEmpty(cardModel.getIssue()) ? "" : cardModel.getIssue();
      this.issueView.setText(issue);
    }
    if (this.tagView != null)
    {
      String tag = TextUtils.isEmpty(cardModel.getTagName()) ? "" : cardModel.getTagName();
      this.tagView.setText(tag);
    }
    // Replaces the root's listener on each bind; the anonymous class captures this cardModel, so a
    // tap opens the qurl of the most recently bound model.
    ViewHolder.get(this, R.id.feed_windvane_his_root).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Errors from opening the URL are logged and swallowed, so the click is still tracked
        // below.
        try
        {
          if (FeedWindVaneHsitoryItemView.this.eventListener != null) {
            URLCenter.excuteURL(FeedWindVaneHsitoryItemView.this.eventListener.getFromActivity(), cardModel.getQurl());
          }
        }
        catch (Exception e)
        {
          Logger.e("Error", e.getMessage());
        }
        EventTrackAgent.onClick(view);
      }
    });
    EventTrackAgent.trackViewData(this, cardModel);
  }
}
