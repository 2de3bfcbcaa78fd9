/*
 * A profile rank screen that shows a progress dialog and reports tab switches and root exposure
 * through the same two events, chosen by index.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ProfileLevelActivity;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class ProfileQQRankActivity extends ProfileLevelActivity {
  @Override
  protected void initTabList(Bundle bundle)
  {
    super.initTabList(bundle);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void showProgress(@StringRes int msgId) {
    ProgressDialogHelper.show(this, msgId);
  }

  @Override
  public void doTabStat(int tabIndex) {
    // Index 0 reports event_Z139, and any other index, including negatives, reports event_Z140.
    // doExposureRootStat uses the same mapping.
    if (tabIndex == 0) {
      RDM.stat("event_Z139", null, ReaderApplication.getApplicationImp());
    } else {
      RDM.stat("event_Z140", null, ReaderApplication.getApplicationImp());
    }
  }

  @Override
  public void doExposureRootStat(int rootIndex) {
    if (rootIndex == 0) {
      RDM.stat("event_Z139", null, ReaderApplication.getApplicationImp());
    } else {
      RDM.stat("event_Z140", null, ReaderApplication.getApplicationImp());
    }
  }
}
