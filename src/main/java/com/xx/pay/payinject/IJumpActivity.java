package com.xx.pay.payinject;

import android.app.Activity;

import com.qq.reader.common.qurl.JumpActivityParameter;

/**
 * @Description: 支持 action 的跳转方法
 */
public interface IJumpActivity {
  /**
   * 页面跳转
   *
   * @param activity  上下文
   * @param jumpAction 跳转动作
   * @param jumpUrl    跳转参数
   * @param transParameter 跳转过渡参数
   * */
  public void jump(Activity activity, String jumpAction, String jumpUrl, JumpActivityParameter transParameter);
}
