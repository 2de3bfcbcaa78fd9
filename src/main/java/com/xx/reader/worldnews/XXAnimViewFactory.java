/*
 * Builds the two views the manager shows: a PAG animation used as the background, and the news
 * popup content. Background loading is asynchronous, so the view is returned before its animation
 * is ready.
 */
package com.xx.reader.worldnews;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.reader.pagloader.IPagLoaderListener;
import com.qq.reader.pagloader.PagFileLoader;
import com.ixlefen.baseutil.YWCommonUtil;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class XXAnimViewFactory implements IAnimViewFactory<WorldNewsCloudEntity>{

    @Override
    public View createView(Context context, String url) {
        // Returns null for a null context or empty url, and the manager then shows the popup with
        // no background.
        if (context == null || TextUtils.isEmpty(url)) {
            Log.w("XXAnimViewFactory","createAtmosphere failed");
            return null;
        }

        final PAGView pagView = new PAGView(context);
        // 宽度铺满，高度400dp
        pagView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, YWCommonUtil.dpToPx(400.0F)));

        // The view is returned at once; playback starts only when the file has loaded, and on
        // failure the view stays in place empty.
        PagFileLoader.load(url, pagView, null, new IPagLoaderListener() {
            @Override
            public void onSuccess(String url) {
                pagView.setComposition(PAGFile.Load(url));
                pagView.play();
            }

            @Override
            public void onFail() {

            }
        });
        return pagView;
    }

    @Override
    public AbsWorldNewsAnimView createAnimView(Context context, WorldNewsCloudEntity entity, NewsConfig.TypeConfig config) {
        // A null entity gives no view, and the manager then shows nothing; a null config is passed
        // through.
        if (context == null || entity==null) {
            return null;
        }
        return new XXWorldNewsAnimView(context,entity,config);
    }
}
