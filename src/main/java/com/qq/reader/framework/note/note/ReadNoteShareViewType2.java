/*
 * Second share card layout, which also presents the book. It shows the book name, the shortened
 * author, the cover, the avatar, the comment, an optional quote and the publish time. It also
 * shows a grey-tinted logo and a QR code drawn dark on a muted background. bindViews fills
 * everything when the base class requests the filled view during construction.
 */
package com.qq.reader.framework.note.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class ReadNoteShareViewType2 extends ReadBaseShareViewType {

    public ReadNoteShareViewType2(Context context, ReadShareContent content) {
        super(context, content);
    }

    private TextView bookNameView;
    private TextView authorView;
    private TextView commentView;
    private TextView publishTimeView;
    private TextView quoteView;
    private ImageView coverView;
    private ImageView avatarView;
    private ImageView qrNoteView;
    private ImageView qrView;

    private void bindViews(View parent) {
        bookNameView = parent.findViewById(R.id.book_name);
        authorView = parent.findViewById(R.id.author_name);
        commentView = parent.findViewById(R.id.user_comment);
        avatarView = parent.findViewById(R.id.user_icon);
        publishTimeView = parent.findViewById(R.id.tv_publish_time);
        quoteView = parent.findViewById(R.id.tv_book_content);
        qrNoteView = parent.findViewById(R.id.qr_note_icon);
        // The cast that follows means book_cover in this layout must be a QRImageView, or binding
        // throws ClassCastException.
        coverView = parent.findViewById(R.id.book_cover);
        ((QRImageView) coverView).setNightKeep(true);

        // String.valueOf turns a null book name into the text "null".
        bookNameView.setText(String.valueOf(content.getBookName()));

        // An author name over 9 characters is cut to 9 characters plus "..." before the suffix is
        // added; a null or empty author hides the view.
        String author = (shortenText(content.getAuthor()));
        if (!TextUtils.isEmpty(author)) {
            authorView.setText(author + " 著");
        }else{
            authorView.setVisibility(View.GONE);
        }
        // The cover URL is derived from the book id alone.
        YWImageLoader.displayImage(coverView, UniteCover.getCoverUrl(content.getBookId()));

        String userIcon = content.getAvatarUrl();
        if (!TextUtils.isEmpty(userIcon)) {
            YWImageLoader.displayImageWithConfig(avatarView, userIcon, YWImageOptionUtil.getInstance().authorPageFanConfig());
        }else{
            // Unlike the first card, a missing avatar hides the view.
            avatarView.setVisibility(View.GONE);
        }

        String comment = content.getComment();
        // Unlike the first card, the comment gets no indent and is passed as is, even when empty.
        commentView.setText(EmoUtils.parseEmotion(context, comment, commentView.getTextSize(), 1.0f, 3));

        String quote = content.getQuote() == null ? "" : content.getQuote();
        View quoteContainer = parent.findViewById(R.id.quote_container);
        if (TextUtils.isEmpty(quote)) {
            quoteContainer.setVisibility(View.GONE);
        } else {
            quoteContainer.setVisibility(View.VISIBLE);
            quoteView.setText(quote);
        }
        String publishTimeStr = Utility.formatTime(content.getPublishTime());
        publishTimeView.setText("写于" + publishTimeStr);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.xx_share_header, options);
        // The logo is decoded as mutable and then tinted grey.
        logo = YWBitmapUtil.tintBitmap(logo,Color.parseColor("#959595"));
        qrNoteView.setImageBitmap(logo);

        qrView = parent.findViewById(R.id.qr_erweima);
        // Near-black code on a grey-brown background, drawn into the view found just above.
        loadQrCode(Color.parseColor("#1A1A18"),Color.parseColor("#8E8C84"));
        qrView.setImageBitmap(qrBitmap);
    }

    @Override
    protected View getFilledView() {
        View inflate = View.inflate(context, R.layout.read_note_share_type_02, null);
        bindViews(inflate);
        return inflate;
    }

}
