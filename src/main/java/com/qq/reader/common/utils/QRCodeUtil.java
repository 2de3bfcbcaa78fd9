/*
 * Renders text as a QR code PNG file using zxing with UTF-8, error-correction level L and no quiet
 * zone. The code is built from matrix cells painted onColor or offColor. Either create method can
 * overlay a logo in the centre through overlayLogo before compressing to fileName. They return
 * true only when the PNG compress succeeds; empty content, a failed overlay or a caught exception
 * return false. The margin variant also scales the code into an inset area framed by offColor.
 */
package com.qq.reader.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * 插入一张图片到 targetBmp 的正中间
     *
     * @param targetBmp
     * @param insertBmp
     */
    private static Bitmap overlayLogo(Bitmap targetBmp, Bitmap insertBmp) {
        // 如果参数为空,直接返回null
        if (null == targetBmp) {
            return null;
        }
        // 如果没有指定logo,不进行添加操作
        if (null == insertBmp) {
            return targetBmp;
        }
        int wid = targetBmp.getWidth();
        int hig = targetBmp.getHeight();
        int wid1 = insertBmp.getWidth();
        int hig1 = insertBmp.getHeight();
        if (wid == 0 || hig == 0) {
            return null;
        }
        if (wid1 == 0 || hig1 == 0) {
            return targetBmp;
        }
        // The logo is scaled to one fifth of the code's width. For a 500-pixel code and a
        // 200-pixel logo, the ratio is 0.5. The logo is drawn at (150,150) and then scaled about
        // the centre (250,250), so it covers 200 to 300: 100 pixels wide and centred. Only the
        // width sets the ratio, so a tall logo keeps its aspect ratio.
        float ratio = (wid * 1.0f) / 5 / wid1;
        Bitmap bitmap = Bitmap.createBitmap(wid, hig, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(targetBmp, 0, 0, null);
            canvas.scale(ratio, ratio, wid / 2, hig / 2);
            canvas.drawBitmap(insertBmp, (wid - wid1) / 2, (hig - hig1) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    public static boolean createQrCodeFile(String content, int width, int height, Bitmap logo, String fileName, int onColor, int offColor) {
        if (content == null || "".equals(content)) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // Row-major layout: with width 200, cell (x=3, y=2) lands at index 2*200+3 = 403.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = onColor;
                    } else {
                        pixels[y * width + x] = offColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (logo != null) {
                bitmap = overlayLogo(bitmap, logo);
            }
            if (bitmap == null) {
                return false;
            }
            // The stream is closed in the finally block even when compress throws.
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean createQrCodeFileWithMargin(String content, int width, int height, Bitmap logo, String fileName, int onColor, int offColor, int margin) {
        if (content == null || "".equals(content)) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The drawn size comes from the matrix zxing returns, which may differ from the
            // requested width and height.
            int matWid = bitMatrix.getWidth();
            int matHig = bitMatrix.getHeight();
            Rect rect = new Rect(0, 0, matWid, matHig);
            Bitmap bitmap;
            if (rect.width() > 0 && rect.height() > 0) {
                bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                int pixels[] = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * bitMatrix.getWidth() + x] = onColor;
                        } else {
                            pixels[y * bitMatrix.getWidth() + x] = offColor;
                        }
                    }
                }
                // The stride is the matrix width, so each row of pixels maps to one bitmap row.
                bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
                Canvas can = null;
                Paint paint = new Paint();
                // Scale the code into the area inside the margin and pad it with the background color
                if (margin > 0 || rect.width() != width || rect.height() != height) {
                    // The inset bitmap is (width - 2*margin) by (height - 2*margin). With 2*margin
                    // at or above the width, createBitmap throws IllegalArgumentException, which
                    // is caught below and yields false.
                    Bitmap bitmap1 = Bitmap.createBitmap(width - margin * 2, height - margin * 2, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap1);
                    c.drawColor(offColor);
                    float wid = width - 2 * margin;
                    // Only the width sets the scale. For width 300, margin 20 and a 300-pixel
                    // matrix, the ratio is 260/300 ≈ 0.867. Any extra height from a non-square
                    // request is cropped by the inset canvas.
                    float ratio = wid / bitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    c.drawBitmap(bitmap, matrix, paint);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    can = new Canvas(bitmap);
                    can.drawBitmap(bitmap1, margin, margin, paint);
                    // DST_OVER fills only what is still transparent, which is the margin band,
                    // with offColor, and leaves the scaled code untouched.
                    can.drawColor(offColor, PorterDuff.Mode.DST_OVER);
                }
            } else {
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = onColor;
                        } else {
                            pixels[y * width + x] = offColor;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            if (logo != null) {
                bitmap = overlayLogo(bitmap, logo);
            }
            if (bitmap == null) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
