package com.qq.reader.module.usercenter.presenter;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.module.usercenter.model.UserGradeInfo;
import com.tencent.util.WeakReferenceHandler;

public class UserLevelPresenter implements UserLevelContract.IPresenter , Handler.Callback {
    private UserLevelContract.IView view;
    private UserGradeInfo gradeInfo;

    WeakReferenceHandler handler;


    /**
     * 60000001 carries the parsed grade info and 60000002 signals failure. Any other code is
     * ignored but still reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 60000001 : {//获取gradeinfo成功
                Object grade = msg.obj;
                handleGradeInfo(grade);
                break;
            }
            case 60000002 : {// 获取gradeinfo失败

                if (view != null) {
                    view.showError();
                }
                break;
            }
        }
        return true;
    }

    public void handleGradeInfo(Object gradeInfoObject) {
        // With no view attached nothing is shown. A null payload shows the error state.
        if (gradeInfoObject == null || view == null) {
            if (view != null) {
                view.showError();
            }
            return ;
        } else {

            if (view != null) {
                view.showLoading();
            }

            // A payload of any other type is dropped after the loading state has been shown.
            if (gradeInfoObject instanceof UserGradeInfo) {
                gradeInfo = (UserGradeInfo) gradeInfoObject;
                view.showGradeInfo(gradeInfo);
                view.showContent();

                view.showLevel(gradeInfo.getLevel());
                view.showRankInfo(gradeInfo.getPowerList());
                view.showStars(gradeInfo.getVipStatus());
            }

        }
    }

}
