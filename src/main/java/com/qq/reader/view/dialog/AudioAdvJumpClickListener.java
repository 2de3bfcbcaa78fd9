/*
 * Click handler for an AudioAdvDialog's jump action: opens the ad's jump URL, routing through
 * login first when the ad needs it and the user is logged out, then dismisses the dialog and logs
 * the click for tracking.
 */
package com.qq.reader.view.dialog;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;

class AudioAdvJumpClickListener implements View.OnClickListener {
  AudioAdvDialog owner;

  @Override
  public void onClick(View v) {
    try {
      if (owner.advertisement.needLogin() && !LoginManager.isLogin()) {
        // The cast needs a ReaderBaseActivity host; otherwise it throws, the catch skips the
        // dismiss, and only tracking runs.
        ReaderBaseActivity tmp = (ReaderBaseActivity) owner.getActivity();
        if (tmp != null) {
          tmp.startLogin();
          tmp.setLoginNextTask(
              new ILoginNextTask() {
                @Override
                public void onNextStep(final int loginState) {
                  // Only login state 1 goes on to the jump.
                  if (loginState != 1) {
                    return;
                  }
                  try {
                    URLCenter.excuteURL(
                        owner.getActivity(), owner.advertisement.getJumpUrl());
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
        }
      } else {
        URLCenter.excuteURL(owner.getActivity(), owner.advertisement.getJumpUrl());
      }
      owner.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
    EventTrackAgent.onClick(v);
  }
}
