package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.view.capture.CaptureBaseView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.concurrent.TimeUnit;

/**
 * The card drawn for a mini-program share of a book: the book's cover and its size.
 */
public class CaptureWXAppShareView extends CaptureBaseView {

    private ImageView coverView;
    private TextView sizeView;

    public CaptureWXAppShareView(Context context) {
        super(context);
    }

    public CaptureWXAppShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureWXAppShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare() {
        LayoutInflater.from(getContext()).inflate(R.layout.capture_wxapp_share_layout, this, true);
        coverView = findViewById(R.id.capture_wxapp_cover);
        sizeView = findViewById(R.id.capture_wxapp_book_size);
    }

    /** data must be a CaptureWxAppData. The cover is waited for up to 20 seconds; without it the cover stays empty. */
    @Override
    public void bindData(CaptureViewData data) {
        CaptureWxAppData wxAppData = (CaptureWxAppData) data;
        sizeView.setText(wxAppData.getBookSize());
        try {
            long bookId = Long.parseLong(wxAppData.getBookId());
            Bitmap cover = YWImageLoader.getBitmapWithTimeout(getContext(), Utility.getCoverUrl(bookId), 20L, TimeUnit.SECONDS);
            if (cover != null) {
                coverView.setImageBitmap(cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The book of the card: its id and its size as shown. */
    public static class CaptureWxAppData extends CaptureViewData {
        private String bookId;
        private String bookSize;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookSize() {
            return TextUtils.isEmpty(bookSize) ? "" : bookSize;
        }

        public void setBookSize(String bookSize) {
            this.bookSize = bookSize;
        }
    }
}
