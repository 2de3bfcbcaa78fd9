/*
 * Root component with a single bottom slot; book slot index and position start at -1 and the title
 * at null.
 */
package com.qq.reader.view.component.horslot;

import com.qq.reader.view.component.BaseRootComponent;
import com.xx.reader.R;

public class HorSlotVerBookComponent extends BaseRootComponent {

  private int bookSlotIndex = -1;
  private int bookSlotPosition = -1;
  private String bookTitle = null;
  @Override
  protected int[] getSlotIds() {
    return new int[]{R.id.cl_book_bottom_slot};
  }
}
