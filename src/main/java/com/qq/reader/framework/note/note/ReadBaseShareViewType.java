/*
 * Base for the share card views. The content constructor inflates a common frame, asks the
 * subclass for its filled content view through getFilledView, and places that view inside the
 * frame. A mask overlay gets a drawable only in night mode, and a layout listener keeps it the
 * same height as the content. Subclasses call loadQrCode to encode the content's share URL into
 * qrBitmap, and shortenText to cut long text.
 */
package com.qq.reader.framework.note.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

/**
 * 阅读篇的分享页面
 */
public abstract class ReadBaseShareViewType extends HookFrameLayout {
    /**
     * These three constructors skip initLayout and leave content and context null, so only the
     * content constructor builds a usable card.
     */
    public ReadBaseShareViewType(@NonNull Context context) {
        super(context);
    }

    public ReadBaseShareViewType(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadBaseShareViewType(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected ReadShareContent content;
    protected Context context;
    protected Bitmap qrBitmap;
    protected String title = null;

    /**
     * content and context are set before initLayout because getFilledView runs from there and
     * subclasses read both. That call happens inside this superclass constructor. So subclass
     * fields assigned in getFilledView must not carry field initializers, which would run
     * afterwards and overwrite them.
     */
    public ReadBaseShareViewType(Context context, ReadShareContent content) {
        this(context);
        this.content = content;
        this.context = context;
        this.initLayout(context);
    }

    /**
     * 初始化布局
     *
     * @param ctx
     */
    private void initLayout(Context ctx) {
        // 容器的宽度
        int width = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.share_view_container_width);

        // The frame is added at a fixed width from a dimension resource, with wrap-content height.
        View container = View.inflate(ctx, R.layout.read_note_share_type_base, null);
        addView(container, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

        ViewGroup containerFl = findViewById(R.id.container_fl);
        final View mask = findViewById(com.xx.pay.R.id.mask);
        if(NightModeConfig.isNightMode) {
            mask.setBackgroundResource(R.drawable.muilt_pics_share_content_mask);
        } else {
            mask.setBackgroundColor(0);
        }

        final View filledView = getFilledView();
        filledView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = mask.getLayoutParams();
                        int measuredHeight = filledView.getHeight();
                        // Each layout pass copies the content height onto the mask. Once a pass
                        // finds the two heights already equal, the listener removes itself, so it
                        // stops after the height settles.
                        if(measuredHeight==params.height){
                            filledView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        params.height  = measuredHeight;
                        mask.setLayoutParams(params);
                    }
                }
        );

        containerFl.addView(filledView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract View getFilledView();

    /**
     * 加载二维码
     */
    protected void loadQrCode(int foreground, int background) {

        int size = (int) context.getResources().getDimension(
                R.dimen.share_QR_code_size);

        // The file name uses the hash of the subclass's simple name, so each card type writes its
        // own file and repeat calls overwrite it.
        String filePath = context.getFilesDir() + "/share_qr_code_" + this.getClass().getSimpleName().hashCode();
        // The margin is 3 dp converted to pixels. On failure qrBitmap is left untouched, so it
        // stays null unless an earlier call succeeded.
        if (QRCodeUtil.createQrCodeFileWithMargin(content.getShareUrl(), size, size, null, filePath, foreground, background, YWCommonUtil.dpToPx(3f))) {
            qrBitmap = BitmapFactory.decodeFile(filePath);
        }
    }


    /**
     * Text longer than 9 characters keeps its first 9 characters plus "...", so an 11-character
     * string comes back as 9 characters and the dots. Text of 9 or fewer characters, and null, are
     * returned unchanged.
     */
    protected String shortenText(String text) {
        if (text != null && text.length() > 9) {
            return text.substring(0, 9) + "...";
        }
        return text;
    }
}
