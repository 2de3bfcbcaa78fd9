/*
 * Builds the view that is captured as the shared monthly savings image. prepare inflates the
 * layout into this view and finds its children, so it must run before bindData. bindData reads a
 * MonthlySaveData, fills the header texts, rebuilds one row per savings month, loads the avatar
 * with a timeout and draws a QR code from the share link. It reads the data slots in the same
 * crossed order that MonthlySaveDialog.showShareDialog writes them: title is the avatar URL,
 * bookName the link, userName the price line, nickName the header description and shareText the
 * nickname.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.share.monthly.MonthlySaveData;
import com.qq.reader.share.monthly.SaveMonthBean;
import com.qq.reader.view.capture.CaptureBaseView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CaptureShareMonthlySaveView extends CaptureBaseView {
    private View shareRoot;
    private TextView vipLevelView;
    private TextView priceView;
    private TextView headerDescView;

    private LinearLayout itemContainer;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView qqReaderNameView;
    private ImageView qrCodeView;

    public CaptureShareMonthlySaveView(@NonNull Context context) {
        super(context);
    }

    public CaptureShareMonthlySaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareMonthlySaveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fake bold thickens the glyph strokes through the paint, so no bold typeface is needed; the
     * step is skipped if no paint is returned.
     */
    private void setBold(TextView textView) {
        Paint paint = textView.getPaint();
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
    }

    /**
     * Existing rows are removed first, so repeated binding replaces the rows instead of stacking
     * them. Null beans are skipped, and a null or empty list leaves the container empty.
     */
    private void addMonthItems(LinearLayout containerView, List<SaveMonthBean> beans) {
        if (containerView.getChildCount() > 0) {
            containerView.removeAllViews();
        }
        if (beans!=null && !beans.isEmpty()) {
            for (SaveMonthBean bean : beans) {
                if (bean == null) {
                    continue;
                }

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // With a null parent, the layout_ attributes on the row's root are not applied;
                // addView later gives the row the container's default layout params.
                @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.monthly_save_dialog_item_layout, null);

                TextView titleView = itemView.findViewById(R.id.item_title);
                TextView priceView = itemView.findViewById(R.id.item_price);
                TextView descView = itemView.findViewById(R.id.item_desc);

                priceView.setText("￥" + bean.getValue());
                titleView.setText(bean.getLabel());

                // Uses the same join as the dialog adapter: ["a","b","c"] becomes "a·b·c" after
                // the trailing dot is deleted. With no items, the description row is hidden.
                List<String> items = bean.getItems();

                if (items != null && !items.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        builder.append(items.get(i));
                        builder.append("·");
                    }

                    builder.deleteCharAt(builder.length() - 1);
                    descView.setText(builder.toString());
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                }

                containerView.addView(itemView);
            }
        }
    }

    /**
     * Renders a square QR code 86dp wide, with the logo drawable, into a file, then decodes that
     * file back into the image view. An empty code does nothing. Any failure is caught and
     * printed, and qrCodeView keeps whatever it showed before.
     */
    private void loadQrCode(Context context, String code) {
        try {
            Resources res = context.getResources();
            Bitmap logoBitmap = BitmapFactory.decodeResource(res, R.drawable.qrcode_logo);
            int size = YWCommonUtil.dpToPx(86.0F);
            if (!TextUtils.isEmpty(code)) {
                // The file path is fixed, so each call overwrites the previous code image.
                if (QRCodeUtil.createQrCodeFile(code, size, size, logoBitmap, context.getFilesDir() + "/share_qr_code", 0xff99664b, res.getColor(R.color.shareimage_bg_white))) {
                    Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/share_qr_code");
                    if (bitmap != null) {
                        qrCodeView.setImageBitmap(bitmap);
                    } else {
                        // Throwing here sends both failure cases to the single catch block that
                        // logs them.
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindData(CaptureBaseView.CaptureViewData data) {
        // The data must be a MonthlySaveData; this cast sits outside any try, so any other type
        // throws ClassCastException to the caller.
        MonthlySaveData monthlySaveData = (MonthlySaveData) data;
        Resources res = getContext().getResources();

        String label = res.getString(R.string.monthly_vip_month_glory);
        vipLevelView.setText(label);

        // The userName slot carries the dialog's subtitle, which is shown as the savings price
        // line.
        String priceString = monthlySaveData.userName;
        priceView.setText(priceString);

        String subtitle = monthlySaveData.nickName;
        headerDescView.setText(subtitle);

        addMonthItems(itemContainer, monthlySaveData.months);

        try {
            // The loader is given a 20 second timeout. A null result or any exception falls back
            // to the default_avatar drawable from com.xx.pay resources.
            Bitmap avatar = YWImageLoader.getBitmapWithTimeout(getContext(),
                    monthlySaveData.title, 20L, TimeUnit.SECONDS);
            if (avatar == null) {
                avatar = BitmapFactory.decodeResource(getResources(), com.xx.pay.R.drawable.default_avatar);
            }
            avatarView.setImageBitmap(avatar);
        } catch (Exception e) {
            e.printStackTrace();
            avatarView.setImageResource(com.xx.pay.R.drawable.default_avatar);
        }

        String nickName = monthlySaveData.shareText;
        nicknameView.setText(nickName);

        String nicknameInQQreader = res.getString(R.string.monthly_vip_share_nickname_inqqreader);
        qqReaderNameView.setText(nicknameInQQreader);

        // bookName carries the share URL set by showShareDialog, and that URL is what gets encoded
        // into the QR code.
        String url = monthlySaveData.bookName;
        loadQrCode(getContext(), url);
    }

    @Override
    public void prepare() {
        // With attachToRoot set to true, the layout's views become children of this view, and the
        // returned view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.monthly_capture_share_save_layout, this, true);
        shareRoot = view.findViewById(R.id.share_root);
        vipLevelView = view.findViewById(R.id.vip_level);
        priceView = view.findViewById(R.id.share_vip_save_price);
        headerDescView = view.findViewById(R.id.share_header_desc);

        itemContainer = view.findViewById(R.id.share_day58_item_container);

        avatarView = view.findViewById(R.id.share_vip_avatar);
        nicknameView = view.findViewById(R.id.share_vip_nickname);
        qqReaderNameView = view.findViewById(R.id.share_vip_nickname_qqreader);
        qrCodeView = view.findViewById(R.id.qrcode);

        // Only the level label and the price are drawn bold.
        setBold(vipLevelView);
        setBold(priceView);
    }
}
