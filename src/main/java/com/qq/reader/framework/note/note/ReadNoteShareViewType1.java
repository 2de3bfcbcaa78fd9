/*
 * First share card layout. It shows the user's avatar, the comment with an indent, the publish
 * time, the quote as text or as an image thumbnail, a line naming the book and source, a logo, and
 * a QR code of the share link. All binding happens in bindViews, which runs when the base class
 * asks for the filled view during construction. Its mask is set to transparent, so unlike the
 * other cards it shows no night overlay.
 */
package com.qq.reader.framework.note.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.xx.pay.R;
import com.xx.reader.api.bean.medialine.MediaTextImageBean;
import com.ixlefen.component.imageloader.YWImageLoader;

public class ReadNoteShareViewType1 extends ReadBaseShareViewType {

    public ReadNoteShareViewType1(Context context, ReadShareContent content) {
        super(context, content);
    }

    private TextView commentView;
    private TextView publishTimeView;
    private TextView quoteView;
    private TextView fromView;
    private ImageView avatarView;
    private ImageView qrNoteView;
    private ImageView qrView;
    private ImageView quoteImageView;

    /**
     * Chooses between the text quote and the image. A null bean or an empty thumbnail URL keeps
     * the text visible and hides the image; otherwise the image replaces the text.
     */
    private void showThumbnail(@Nullable MediaTextImageBean bean) {
        if (bean == null) {
            quoteView.setVisibility(View.VISIBLE);
            quoteImageView.setVisibility(View.GONE);
        } else {
            String url = bean.getThumbNailUrl();
            if (TextUtils.isEmpty(url)) {
                quoteView.setVisibility(View.VISIBLE);
                quoteImageView.setVisibility(View.GONE);
            } else {
                quoteView.setVisibility(View.GONE);
                quoteImageView.setVisibility(View.VISIBLE);

                // When the bean's size is known, the image height follows its aspect ratio across
                // the screen width minus the side margins. For example, a 400 by 300 image on a
                // 1080 px screen with 40 px margins on each side gives width 1000 and height 750.
                if(bean.getWidth()>0 && bean.getHeight()>0){
                    float ratio = bean.getHeight() * 1.0f / bean.getWidth();
                    ViewGroup.LayoutParams layoutParams = quoteImageView.getLayoutParams();
                    // Only margin layout params get the computed height; other params keep their
                    // own.
                    if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                        int width = ScreenUtil.getScreenWidth(this.context) - ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin - ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
                        int height = (int) (width*ratio);
                        layoutParams.height = height;
                        quoteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }

                YWImageLoader.displayImageWithConfig(quoteImageView, url, YWImageOptionUtil.getInstance().defaultConfig());
            }
        }
    }

    private void bindViews(View parent) {
        // This runs after initLayout has set the mask background, so it replaces the night-mode
        // drawable with transparency for this card.
        findViewById(R.id.mask).setBackgroundColor(0);
        commentView = parent.findViewById(com.xx.reader.R.id.user_comment);
        publishTimeView = parent.findViewById(com.xx.reader.R.id.publish_time);
        quoteView = parent.findViewById(com.xx.reader.R.id.tv_book_content);
        fromView = parent.findViewById(com.xx.reader.R.id.tv_get_from);
        avatarView = parent.findViewById(com.xx.reader.R.id.user_icon);
        qrNoteView = parent.findViewById(com.xx.reader.R.id.qr_note_icon);
        qrView = parent.findViewById(com.xx.reader.R.id.qr_erweima);
        quoteImageView = parent.findViewById(com.xx.reader.R.id.img_quote);

        String userIcon = content.getAvatarUrl();
        if (!TextUtils.isEmpty(userIcon)) {
            // With no avatar URL, the avatar view is left as the layout defines it.
            YWImageLoader.displayImageWithConfig(avatarView, userIcon, YWImageOptionUtil.getInstance().authorPageFanConfig());
        }
        String publishTimeStr = Utility.formatTime(content.getPublishTime());
        publishTimeView.setText("写于" + publishTimeStr);

        String comment = content.getComment();
        if(!TextUtils.isEmpty(comment)){
            // Four tab characters are added in front as an indent before emotion parsing. An empty
            // comment leaves the text view as inflated.
            commentView.setText(EmoUtils.parseEmotion(context, "\t\t\t\t"+comment, commentView.getTextSize(), 1.0f, 3));
        }

        showThumbnail(content.getMediaBean());

        // A null quote is treated as empty.
        String quote = content.getQuote() == null ? "" : content.getQuote();

        final View commentContainer = parent.findViewById(com.xx.reader.R.id.comment_container);

        String fromText;
        // An empty quote hides the whole comment container, including any thumbnail chosen above,
        // and picks the format string for content without a quote. Both formats receive the book
        // name.
        if (TextUtils.isEmpty(quote)) {
            commentContainer.setVisibility(View.GONE);
            fromText = String.format(context.getResources().getString(com.xx.reader.R.string.content_without_quote), content.getBookName());
        }else{
            commentContainer.setVisibility(View.VISIBLE);
            quoteView.setText(quote);
            fromText = String.format(context.getResources().getString(com.xx.reader.R.string.content_with_quote_new), content.getBookName());
        }

        // The source is appended after a single space.
        fromView.setText(fromText+" "+content.getSource());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap logo = BitmapFactory.decodeResource(getResources(), com.xx.reader.R.drawable.xx_share_logo, options);
        qrNoteView.setImageBitmap(logo);

        // Dark grey code on white. If generation fails, qrBitmap may be null and the QR view shows
        // nothing.
        loadQrCode(Color.parseColor("#4D4D4D"),Color.parseColor("#FFFFFF"));
        qrView.setImageBitmap(qrBitmap);
    }

    @Override
    protected View getFilledView() {
        View inflate = View.inflate(context, com.xx.reader.R.layout.read_note_share_type_01, null);
        bindViews(inflate);
        return inflate;
    }

}
