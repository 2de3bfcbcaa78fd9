/*
 * Capture view that lays out a card share image: a compose view on top and a bottom view, both
 * supplied by KapaiViewFactory, over a background image. initView builds the hierarchy and keeps
 * the parts in fields. bindData and setData then pass the same share data to each part and load
 * the card picture into the background, either asynchronously or by waiting for the bitmap.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.view.capture.CaptureBaseView;
import com.cydanex.bridge.kapai.AbsKapaiShareBottomView;
import com.cydanex.bridge.kapai.AbsKapaiShareComposeView;
import com.cydanex.bridge.kapai.KapaiShareData;
import com.cydanex.plugin.kapai.KapaiViewFactory;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.ImageLoader;
import com.ixlefen.reader.zebra.json.JsonParser;

import java.util.concurrent.TimeUnit;

public class CaptureShareKapaiView extends CaptureBaseView {

    AbsKapaiShareComposeView composeView;
    AbsKapaiShareBottomView bottomView;
    ImageView bgImage;
    Context context;

    public CaptureShareKapaiView(Context context) {
        super(context);
    }

    public CaptureShareKapaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareKapaiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.kapai_share_detail_dialog, this);
        FrameLayout flShareTop = findViewById(R.id.kapai_share_top);
        composeView = KapaiViewFactory.createShareComposeView();
        // The factory may return null; a missing part is not added here and is skipped by setData.
        if (composeView != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            composeView.setLayoutParams(lp);
            flShareTop.addView(composeView);
        }

        FrameLayout kapaiBottom = findViewById(R.id.kapai_share_bottom);
        bottomView = KapaiViewFactory.createShareBottomView();
        if (bottomView != null) {
            // -1 is the value of MATCH_PARENT, so this gives the bottom view the same sizing as
            // the top view.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            bottomView.setLayoutParams(lp);
            kapaiBottom.addView(bottomView);
        }

        bgImage = findViewById(R.id.kapai_detail_bg);
    }

    @Override
    public void bindData(CaptureData data) {
        // bindData uses the waiting branch; data must be a KapaiShareData or the cast throws
        // ClassCastException.
        setData((KapaiShareData) data,false);
    }

    public void setData(KapaiShareData kapaiShareData, boolean isAsync) {
        if (composeView != null) {
            composeView.setData(kapaiShareData, isAsync);
        }
        if (bottomView != null) {
            bottomView.setData(kapaiShareData, isAsync);
        }
        // If the info JSON does not parse to an object, the background image is left unchanged.
        KapaiDetailInfo kapaiDetailInfo = JsonParser.fromJson(kapaiShareData.getKaiPaiInfo(), KapaiDetailInfo.class);
        if (kapaiDetailInfo != null) {
            if (isAsync) {
                ImageLoader.loadImage(bgImage, kapaiDetailInfo.getImg(), ImageOptions.getInstance().defaultOptions());
            } else {
                // Waits until the bitmap loads or 20 seconds pass, so the image is set before
                // setData returns.
                Bitmap bitmap = ImageLoader.loadBitmap(getContext(), kapaiDetailInfo.getImg(), 20, TimeUnit.SECONDS);
                bgImage.setImageBitmap(bitmap);
            }
        }
    }

}
