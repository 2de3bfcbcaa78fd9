/*
 * Root component whose children go into three layout slots, listed by resource id.
 */
package com.qq.reader.view.component.horslot;

import com.qq.reader.view.component.BaseRootComponent;
import com.xx.reader.R;

public class Hor3SlotComponent extends BaseRootComponent {
  @Override
  protected int[] getSlotIds() {
    return new int[]{R.id.cl_hor_3_slot_1, R.id.cl_hor_3_slot_2, R.id.cl_hor_3_slot_3};
  }
}
