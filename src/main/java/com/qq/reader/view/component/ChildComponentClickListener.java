/*
 * Turns a component click into a root child click by forwarding the stored childIndex.
 */
package com.qq.reader.view.component;

class ChildComponentClickListener implements IComponent.OnClickListener {
  BaseRootComponent.OnChildClickListener childListener;
  int childIndex;

  @Override
  public void onComponentClick(IComponent item) {
    childListener.onChildClick(childIndex);
  }
}
