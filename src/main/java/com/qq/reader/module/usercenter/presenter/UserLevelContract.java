package com.qq.reader.module.usercenter.presenter;

import com.qq.reader.module.usercenter.model.GrowLevel;
import com.qq.reader.module.usercenter.model.UserGradeInfo;

/**
 * Contract between the grade screen's view and its presenter. The presenter side declares no
 * methods.
 */
public interface UserLevelContract {

    interface IView {

        void showRankInfo(String rank);

        void showLevel(GrowLevel level);

        void showError();

        void showLoading();

        void showContent();

        void showGradeInfo(UserGradeInfo gradeInfo);

        void showStars(int stars);

    }

    interface IPresenter {

    }

}
