/*
 * Base list row that inflates a subclass-chosen layout into itself and takes its data through
 * setData. Every constructor calls initView, which stores the context and inflates getResourceId()
 * with this view as parent.
 */
package com.xx.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookConstraintLayout;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 子item基类
 */
public class BaseItemView<T> extends HookConstraintLayout {
  protected Context context;
  public BaseItemView(@NonNull @NotNull Context context) {
    super(context);
    initView(context);
  }
  /**
   * Runs inside the super constructor, so a subclass override executes before that subclass's own
   * field initializers.
   */
  protected void initView(Context context){
    this.context = context;
    LayoutInflater.from(context).inflate(getResourceId(),this,true);
  }

  public BaseItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public BaseItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * 子类返回要加载的布局资源id
   * */
  public int getResourceId(){
    // Subclasses override this with a real layout id.
    return 0;
  }

  public void setData( T data){

  }
}
