/*
 * Passes an Android view click to the owner's component listener, then records the click for event
 * tracking.
 */
package com.qq.reader.view.component;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class ComponentViewClickListener implements View.OnClickListener {
  BaseComponentImpl owner;

  @Override
  public void onClick(View view) {
    owner.clickListener.onComponentClick(owner);
    EventTrackAgent.onClick(view);
  }
}
