/*
 * Pairs the user-centre screen's view and presenter: the view shows, clears or refreshes page
 * data, the settings badge and ads, while the presenter owns page creation, loading, lifecycle and
 * statistics reports. UsercenterPresenter implements IPresenter and calls back into the IView it
 * holds, using view.getFromActivity() from IEventListener as its context.
 */
package com.qq.reader.module.profile;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeHostUserCenterPage;

import java.util.HashMap;

public interface UserCenterContract {

    /**
     * Also passed to PageManager.createPage as the page's event listener.
     */
    interface IView extends IEventListener {

        void clearData();

        void showSettingRedTip(boolean show);
        /**
         * The presenter passes its hasPendingRefresh flag as smoothReloadImage.
         */
        void showData(NativeHostUserCenterPage nativeHostUserCenterPage,
                      boolean smoothReloadImage);

        void updateView();

        /**
         * Redraws the given page; the no-argument form below is used on profile and theme changes.
         */
        void notifyData(NativeBasePage nativeBasePage);

        void notifyData();

        void showUsercenterData(NativeHostUserCenterPage nativeHostUserCenterPage);

        void reFreshAdv();

        void loadAndshowDefault();

    }


    /**
     * init and destroy bracket the screen's life; onResume and onPause register and unregister the
     * broadcast receivers.
     */
    interface IPresenter {
        void reportCardClick(String reportPageId, String cardId, String action2,
                             int action3, HashMap<String, String> hashMap);

        void onResume();

        void onPause();

        /**
         * The implementation names these requestCode, resultCode and data.
         */
        void onActivityResult(int i, int i2, Intent intent);

        void showPageData();

        /**
         * createPage uses the bundle as given; loadDefaultPage adds the host page name first.
         */
        NativeBasePage createPage(Bundle bundle);

        void onCreate();

        void updateRedTip();

        void reportCardExposure(String reportPageId, String cardId, int action3);

        void reportCardClickAt(String reportPageId, String cardId, int action3);

        void resaveCard(String cardId);

        void reportCardExposureWithMap(String reportPageId, String cardId, String action2,
                                       int action3, HashMap<String, String> hashMap);

        /**
         * Refills every ad bar card on the current page.
         */
        void refreshAdBar();

        void init();

        void destroy();

        NativeBasePage loadDefaultPage(Bundle bundle);

        void loadInitData();

        void loadData();

        void stopAdvFlipping();

        void statAdClick(String dataType, String did, int pos);

        void statAdExposure(String dataType, String did, int pos);

        void statButtonClick(String uiName, String dataType, String did, int pos, java.util.Map<String, String> map);

        void statButtonExposure(String uiName, String dataType, String did, int pos, java.util.Map<String, String> map);

        void onNickNameChanged(String sign);

        void onThemeChanged();


    }

}
