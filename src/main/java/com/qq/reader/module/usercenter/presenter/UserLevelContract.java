package com.qq.reader.module.usercenter.presenter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import com.qq.reader.module.usercenter.model.GrowLevel;
import com.qq.reader.module.usercenter.model.UserGradeInfo;

/**
 * The grow-level page (UserCenterGrowLevelFragment) and its presenter: the presenter asks the
 * server for the user's grade and hands the page its parts.
 */
public interface UserLevelContract {

    interface IView {

        /** The animation of the monthly gift image, made of the presenter's property holders. */
        ObjectAnimator getImageAnimator(PropertyValuesHolder... values);

        void onPreLoad();

        void onLoading();

        void onLoadFinished();

        void showLoadingPage();

        void showContentView();

        void showFailedPage();

        /** Asks the page to load its root data (the presenter's loadRoot and loadData). */
        void setRootViewData();

        /** The grade of the answer, kept by the page for its tier pages. */
        void setreBindData(UserGradeInfo bean);

        void setHeaderViewData(GrowLevel growLevel);

        /** The privileges of the tiers (the answer's powerList); empty hides the middle part. */
        void setContentViewData(String msg);

        void setContentVisible(int visible);

        /** The member state (0 not a member) of the bottom bar. */
        void setBottomViewData(int payState);

        void setBottomRedTipVisible(int visible);
    }

    interface IPresenter {

    }

}
