/*
 * IO task that downloads the new-user tab's selected and normal images and installs them as the
 * tab's default drawable. It also saves them to the paths MainTabNewUserExclusivePage reads in
 * initTabInfo, and then asks the UI thread to call bindData on the page.
 */
package com.qq.reader.common.widget.tab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xx.reader.newuser.data.XXNewUserTabShow;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.baseutil.YWDrawableUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

class TabImageLoadTask extends ReaderIOTask {
    final MainTabNewUserExclusivePage page;
    final XXNewUserTabShow show;

    TabImageLoadTask(MainTabNewUserExclusivePage page0, XXNewUserTabShow show0) {
        page = page0;
        show = show0;
    }

    @Override
    public void run() {
        super.run();
        Bitmap selectedBitmap = YWImageLoader.getBitmap(page.getContext(), show.getSelectedImgUrl());
        Bitmap normalBitmap = YWImageLoader.getBitmap(page.getContext(), show.getNotSelectedImgUrl());
        Drawable defaultDrawable = YWDrawableUtil.createCheckableDrawable(
                new BitmapDrawable(page.getResources(), selectedBitmap),
                new BitmapDrawable(page.getResources(), normalBitmap));
        // Expects the page's MainTabInfo to exist already. The drawable is set before the rebind
        // is posted, so bindData runs after the new drawable is in place.
        page.getMainTabInfo().setDefaultDrawable(defaultDrawable);
        YWBitmapUtil.saveBitmap(selectedBitmap, "newUser/tabImage/select", 100);// 100是质量
        YWBitmapUtil.saveBitmap(normalBitmap, "newUser/tabImage/normal", 100);// 100是质量

        // runOnUiThread is reached by casting the context to Activity. If the cast or the call
        // throws, the exception is printed and the rebind is skipped, but the images are already
        // saved and the drawable is set.
        try {
            ((Activity) page.getContext()).runOnUiThread(() -> page.bindData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
