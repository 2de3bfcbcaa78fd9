package com.qq.reader.statistics.task;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Saves what the selector's form says: first the page's record (with the page screenshot when
 * given), then, unless the form is in page mode (no view record), the view's record (with the
 * highlighted screenshot when given). It fails at the first record the server refuses.
 */
public class UploadBuriedInfoTask extends BaseTask<Boolean, Boolean> {

    private final UploadViewBuriedInfoTask.InfoBean viewBean;
    private final UploadPageBuriedInfoTask.InfoBean pageBean;
    private final Bitmap pagePicture;
    private final Bitmap eventPicture;

    public UploadBuriedInfoTask(UploadViewBuriedInfoTask.InfoBean viewBean, UploadPageBuriedInfoTask.InfoBean pageBean,
                                Bitmap pagePicture, Bitmap eventPicture) {
        this.viewBean = viewBean;
        this.pageBean = pageBean;
        this.pagePicture = pagePicture;
        this.eventPicture = eventPicture;
    }

    @Override
    protected Boolean request() throws Exception {
        boolean ok = new UploadPageBuriedInfoTask(pageBean, pagePicture).request();
        if (ok && viewBean != null) {
            ok = new UploadViewBuriedInfoTask(viewBean, eventPicture).request();
        }
        return ok;
    }

    @Override
    protected Boolean parse(Boolean raw) {
        return raw;
    }

    /** A picture as base64 PNG, or null for none. */
    static String encode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
