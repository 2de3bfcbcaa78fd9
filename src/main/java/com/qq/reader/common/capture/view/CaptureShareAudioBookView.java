/*
 * Builds the card image shared for an audio book. prepare inflates the layout and looks up its
 * views, so it must run before bindData, which fills those views from a
 * CaptureShareAudioBookViewData. The cover is fetched with a blocking wait, and the QR code is
 * written to a cache file and then decoded back into the view.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.share.audio.CaptureShareAudioBookViewData;
import com.qq.reader.view.capture.CaptureBaseView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The card drawn for sharing an audio book: cover, title, author, chapter, the sharer's name and a QR code of the
 * share link.
 */
public class CaptureShareAudioBookView extends CaptureBaseView {

    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView chapterView;
    private TextView nicknameView;
    private ImageView qrCodeView;

    public CaptureShareAudioBookView(Context context) {
        super(context);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare() {
        // The layout is attached to this view, so the findViewById calls below find its children
        // here.
        LayoutInflater.from(getContext()).inflate(R.layout.capture_share_audio_book_layout, this, true);
        coverView = findViewById(R.id.capture_audio_cover);
        titleView = findViewById(R.id.capture_audio_title);
        authorView = findViewById(R.id.capture_audio_author);
        chapterView = findViewById(R.id.capture_audio_chapter);
        nicknameView = findViewById(R.id.capture_audio_nickname);
        qrCodeView = findViewById(R.id.capture_audio_qrcode);
    }

    /** data must be a CaptureShareAudioBookViewData. The cover is waited for up to 20 seconds. */
    @Override
    public void bindData(CaptureViewData data) {
        // Any other data type throws ClassCastException here, outside the try below.
        CaptureShareAudioBookViewData viewData = (CaptureShareAudioBookViewData) data;
        titleView.setText(viewData.getTitle());
        authorView.setText(viewData.getAuthor());
        chapterView.setText(viewData.getChapterName());
        nicknameView.setText(viewData.getAudioUrl());
        try {
            // This call blocks the calling thread for up to 20 seconds. A null result, a timeout
            // or any other exception leaves the cover view showing what it already had.
            Bitmap cover = YWImageLoader.getBitmapWithTimeout(getContext(), viewData.getCover(), 20L, TimeUnit.SECONDS);
            if (cover != null) {
                coverView.setImageBitmap(cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null or empty share link no QR code is made, and the QR view keeps its current
        // image.
        String link = viewData.getShareUrl();
        if (!TextUtils.isEmpty(link)) {
            int size = YWCommonUtil.dpToPx(86.0F);
            // Each call writes the same cache file name, so it overwrites the last QR image. The
            // decode right after the write reads this call's code.
            String path = new File(getContext().getCacheDir(), "share_audio_qr_code").getAbsolutePath();
            // The file is decoded only when createQrCodeFile reports success. A null decode leaves
            // the QR view unchanged.
            if (QRCodeUtil.createQrCodeFile(link, size, size, null, path, Color.BLACK, Color.WHITE)) {
                Bitmap qrCode = BitmapFactory.decodeFile(path);
                if (qrCode != null) {
                    qrCodeView.setImageBitmap(qrCode);
                }
            }
        }
    }
}
