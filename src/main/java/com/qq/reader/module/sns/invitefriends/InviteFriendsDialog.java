/*
 * Invitation dialog that shows a QR code for a share link and can save a poster of it to the photo
 * album. The constructor builds the dialog once, draws the QR code into a file under the app's
 * files directory and decodes that file into qrBitmap. The save button first requests storage
 * permissions. It then dismisses the dialog and, on an IO task, renders a separate layout holding
 * qrBitmap to a fixed-size bitmap, inserts it into MediaStore and posts a toast back to the main
 * thread. qrBitmap is the state that the drawing path and the saving path share.
 */
package com.qq.reader.module.sns.invitefriends;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.BaseDialog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

/**
 * 分享弹窗
 */
public class InviteFriendsDialog extends BaseDialog implements ActivityCompat.OnRequestPermissionsResultCallback{


    private Button saveButton;
    private Button closeButton;
    private ImageView qrImageView;

    /**
     * Stays null when the link is empty or QR creation fails, and the saved poster then has no QR
     * image.
     */
    private Bitmap qrBitmap;
    private Activity activity;

    private String shareUrl;

    /**
     * The fields are set before initView because initView reads activity and shareUrl.
     */
    public InviteFriendsDialog(Activity activity, String shareUrl) {
        this.activity = activity;
        this.shareUrl = shareUrl;
        initView();
    }

    /**
     * The code is square, size by size pixels from the common_dp_80 dimension, and is written
     * under one fixed file name, so each call overwrites the last file. A failed write or an
     * undecodable file throws and leaves the image view unchanged, and an empty url does nothing.
     */
    private void createQrCode(Activity activity, int resId, int logoResId, ImageView imageView, String url) throws Exception {
        Resources res = activity.getResources();
        int size = (int) res.getDimension(R.dimen.common_dp_80);
        if (!TextUtils.isEmpty(url)) {
            boolean createQR = QRCodeUtil.createQrCodeFile(url, size, size, null, activity.getFilesDir() + "/share_qr_code", 0xFF99664B, logoResId);
            if (!createQR) {
                throw new Exception();
            }
            qrBitmap = BitmapFactory.decodeFile(activity.getFilesDir() + "/share_qr_code");
            if (qrBitmap == null) {
                throw new Exception();
            }
            imageView.setImageBitmap(qrBitmap);
        }
    }

    private static Bitmap createViewBitmap(Context context, View v) {
        int width = YWCommonUtil.dpToPx(327);
        int height = YWCommonUtil.dpToPx(382);
        // Measuring with EXACTLY and laying out at the origin gives the detached view the poster's
        // fixed size, which it needs before draw because an inflated view has no size yet.
        // ARGB_8888 costs 4 bytes per pixel, so a 1000 by 1100 pixel poster takes 4.4 MB.
        v.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY));
        v.layout(0, 0,  width,  height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    private void initView() {
        // The null check means views are found and listeners are bound only once per dialog.
        if (dialog == null) {
            initDialog(activity, null, com.xx.reader.R.layout.invitefriends_qrcode_dialog, 0, true, true, false);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            qrImageView = dialog.findViewById(com.xx.reader.R.id.iv_qrcode_invitefriends);
            saveButton = dialog.findViewById(com.xx.reader.R.id.btn_save_album);
            closeButton = dialog.findViewById(com.xx.reader.R.id.btn_close_album);
            // QR errors are only printed, so the dialog still opens without a code.
            try {
                createQrCode(activity, com.xx.reader.R.id.iv_qrcode_invitefriends, activity.getResources().getColor(com.xx.reader.R.color.shareimage_bg_white), qrImageView, shareUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new PermissionUtil is made on every tap and kept in permissionUtil, so
                    // that onRequestPermissionsResult can hand it the system's answer.
                    permissionUtil = new PermissionUtil(new PermissionUtil.VerifyPermissionListener() {
                        @Override
                        public boolean onGetPermissionSuccess() {
                            try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                                // Saving starts only from this success callback, and an exception
                                // here makes the callback return false.
                                saveQrCodeAsync();
                            }catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public boolean interceptPermissionRequest() {
                            return false;
                        }
                    }, PermissionUtil.storagePermissions);
                    permissionUtil.requestPermissions(getActivity());
                    RDM.stat("event_D328",null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Set by the save button and null until the first tap.
     */
    PermissionUtil permissionUtil;


    private void saveQrCodeAsync() {
        ReaderIOTask readerTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                // Inflated with no parent, so the view gets its size only in createViewBitmap.
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(com.xx.reader.R.layout.layout_qrcode_invitefriends, null);
                ImageView qrImageView = view.findViewById(com.xx.reader.R.id.iv_qrcode_savealbum);
                if (qrBitmap != null) {
                    qrImageView.setImageBitmap(qrBitmap);
                }
                try {
                    saveBitmapToAlbum(activity, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The task is queued on ReaderTaskHandler, so this method returns before the image is
        // saved.
        ReaderTaskHandler.getInstance().addTask(readerTask);
    }


    private static void saveBitmapToAlbum(final Activity activity, View v) throws Exception {
        Bitmap bitmap = createViewBitmap(activity, v);
        if (bitmap != null) {
            // insertImage returns the new content URI as a string, or null when storing fails. The
            // bitmap is recycled right after because MediaStore already holds its pixels.
            final String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    bitmap, null, null);
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // Toasts are shown on the main thread, so results are posted through a Handler on the
            // activity's main looper.
            final Handler handler = new Handler(activity.getMainLooper());
            if (TextUtils.isEmpty(imageUrl)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HookToast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A stored image counts as success only when its file path can be read back,
                    // and an empty path shows the failure toast.
                    String filePath = getFilePathFromUri(activity, Uri.parse(imageUrl));
                    if (!TextUtils.isEmpty(filePath)) {
                        HookToast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
                    } else {
                        HookToast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            throw new Exception();
        }
    }


    /**
     * Reads the DATA column of the first row for the URI. A null cursor yields an empty string,
     * and the cursor is closed on every path.
     */
    private static String getFilePathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = ContactsMonitor.query(context.getContentResolver(), contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else {
                return "";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to the PermissionUtil made by the last save tap.
        permissionUtil.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }
}
