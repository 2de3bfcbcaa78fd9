package com.qq.reader.view;

/** A view that binds one IComponentData. */
public interface IComponentView<T extends IComponentData> {
    void setViewData(T data);
}
