/*
 * Third share card layout, with no avatar or cover. It shows the comment, the publish time, an
 * optional quote with a line naming the book, a blue-tinted logo and a QR code of the share link.
 * Top and bottom images frame the card. bindViews fills it when the base class asks for the filled
 * view during construction.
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
import com.qq.reader.common.utils.Utility;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWBitmapUtil;

public class ReadNoteShareViewType3 extends ReadBaseShareViewType {

    public ReadNoteShareViewType3(Context context, ReadShareContent content) {
        super(context, content);
    }

    private TextView commentView;
    private TextView publishTimeView;
    private TextView quoteView;
    private TextView fromView;
    private ImageView qrNoteView;
    private ImageView qrView;

    private void bindViews(View parent) {
        commentView = parent.findViewById(R.id.user_comment);
        publishTimeView = parent.findViewById(R.id.publish_time);
        quoteView = parent.findViewById(R.id.tv_book_content);
        fromView = parent.findViewById(R.id.tv_get_from);
        qrNoteView = parent.findViewById(R.id.qr_note_icon);
        qrView = parent.findViewById(R.id.qr_erweima);


        String publishTimeStr = Utility.formatTime(content.getPublishTime());
        publishTimeView.setText("写于" + publishTimeStr);

        String comment = content.getComment();
        commentView.setText(EmoUtils.parseEmotion(context, comment, commentView.getTextSize(), 1.0f, 3));

        String quote = content.getQuote() == null ? "" : content.getQuote();
        View quoteContainer = parent.findViewById(R.id.quote_container);

        String fromText;
        // An empty or null quote hides the quote container and uses the no-quote format. Otherwise
        // this card uses content_with_quote, not the variant the first card uses, and appends no
        // source.
        if (TextUtils.isEmpty(quote)) {
            quoteContainer.setVisibility(View.GONE);
            fromText = String.format(context.getResources().getString(R.string.content_without_quote), content.getBookName());
        }else{
            quoteContainer.setVisibility(View.VISIBLE);
            quoteView.setText(quote);
            fromText = String.format(context.getResources().getString(R.string.content_with_quote), content.getBookName());
        }

        fromView.setText(fromText);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.xx_share_header, options);
        logo = YWBitmapUtil.tintBitmap(logo,Color.parseColor("#699DD4"));
        qrNoteView.setImageBitmap(logo);

        // Grey code on white.
        loadQrCode(Color.parseColor("#6B6F73"),Color.parseColor("#FFFFFF"));
        qrView.setImageBitmap(qrBitmap);


        // Both frame images must be QRImageView in this layout, because they are cast without a
        // check.
        View topImg = parent.findViewById(R.id.topImg);
        ((QRImageView) topImg).setNightKeep(true);

        View bottomImg = parent.findViewById(R.id.bottomImg);
        ((QRImageView) bottomImg).setNightKeep(true);
    }

    @Override
    protected View getFilledView() {
        View inflate = View.inflate(context, R.layout.read_note_share_type_03, null);
        bindViews(inflate);
        return inflate;
    }

}
