package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.monitor.ubt.FloatActionController;
import com.xx.reader.monitor.ubt.FloatPermissionManager;

import java.util.List;

public class URLServerOfDebug extends URLServer {

  public URLServerOfDebug(Activity activity, String type, String params) {
    super(activity, type, params);
  }

  @Override
  public void initValidActions(List<String> types) {
    types.add("showLoggerPage");
    types.add("switchServerEnv");
  }

  @Override
  public boolean isLocalOnly() {
    return true;
  }

  @Override
  public boolean parserURL() throws Exception {
    if (TextUtils.equals("showLoggerPage", getType())) {
      // Below Android N the floating logger is shown directly; from N on, a toast asks for the
      // overlay permission and FloatPermissionManager offers to open the permission screen.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        FloatActionController.getInstance().show(getActivity());
      } else {
        ReaderToast.makeText(getActivity(), "请打开悬浮窗权限", 0).show();
        FloatPermissionManager.applyPermission(getActivity());
      }
    } else {
      TextUtils.equals("showLoggerPage", getType());
    }
    return true;
  }

}
