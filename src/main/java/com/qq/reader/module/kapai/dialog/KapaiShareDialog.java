package com.qq.reader.module.kapai.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.baseutil.YWBitmapUtil;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.qq.reader.share.request.ShareClientUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ShareWaysView;
import com.xx.reader.R;

import java.io.File;
import java.util.Arrays;

/**
 * The share sheet of a card (what the card plugin hands the host through
 * {@code KapaiHostProvider.showKapaiShareDialog}): the card's share picture, its name and role, and the
 * share ways. A tap on a way saves the picture into the share cache and shares it as an image on that
 * way; the sheet closes when the share ends or on cancel.
 */
public class KapaiShareDialog extends BaseDialog {

    /** The share ways of the sheet (ShareWayImpl types): Weibo, WeChat, moments, QQ, QZone. */
    private static final Integer[] SHARE_WAYS = {4, 1, 0, 2, 3};

    private final ImageView cardImage;
    private final TextView cardName;
    private final ShareWaysView shareWaysView;
    private KapaiDetailInfo detailInfo;
    private Bitmap shareBitmap;

    public KapaiShareDialog(Activity activity) {
        initDialog(activity, null, R.layout.kapai_share_dialog, 1, true);
        cardImage = (ImageView) findViewById(R.id.kapai_share_image);
        cardName = (TextView) findViewById(R.id.kapai_share_name);
        LinearLayout wayLayout = (LinearLayout) findViewById(R.id.share_way_layout);
        shareWaysView = new ShareWaysView(wayLayout, activity, null, Arrays.asList(SHARE_WAYS), null,
                type -> {
                    shareCard();
                    return kotlin.Unit.INSTANCE;
                },
                type -> {
                    dismiss();
                    return kotlin.Unit.INSTANCE;
                });
        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            dismiss();
            EventTrackAgent.onClick(v);
        });
    }

    /** The card and its share picture (drawn by the card plugin). */
    public void setData(KapaiDetailInfo info, Bitmap bitmap) {
        detailInfo = info;
        shareBitmap = bitmap;
        cardImage.setImageBitmap(bitmap);
        String name = info == null ? null : info.getName();
        if (info != null && !TextUtils.isEmpty(info.getRoleName())) {
            name = TextUtils.isEmpty(name) ? info.getRoleName() : name + " · " + info.getRoleName();
        }
        cardName.setText(name);
        cardName.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
    }

    /** Saves the share picture as kapai_<card id>.jpg in the share cache and shares it on the way tapped. */
    private void shareCard() {
        File file = getShareImageFile();
        if (file == null || !YWBitmapUtil.saveBitmap(shareBitmap, file, 100)) {
            return;
        }
        DefaultShareRequestForImage request = new DefaultShareRequestForImage(getContext());
        request.setImageUrl(file.getAbsolutePath());
        request.setShareType(0);
        shareWaysView.setShareRequest(request);
    }

    private File getShareImageFile() {
        String dir = ShareClientUtil.getShareCacheDir(getContext());
        if (dir == null || shareBitmap == null) {
            return null;
        }
        return new File(dir, "kapai_" + (detailInfo == null ? 0 : detailInfo.getId()) + ".jpg");
    }
}
