package com.qq.reader.view.component;

class BaseRootComponent$1 implements IComponent.OnClickListener {
  BaseRootComponent.OnChildClickListener childListener;
  int childIndex;

  @Override
  public void onComponentClick(IComponent item) {
    childListener.onChildClick(childIndex);
  }
}
