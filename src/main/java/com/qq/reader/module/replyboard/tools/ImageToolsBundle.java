/*
 * Manages the image-attachment tool: it keeps the list of picked images, opens the in-app picker
 * or the system album, and pushes each accepted selection to the board through setPics. The
 * constructor registers the bundle with ImageLimitHandlerManager. Picker results arrive in
 * onSelected, which rejects files over 100MB and then refreshes the row; item removal, the
 * private-mode switch and the storage-permission result each act on the same list or open the
 * picker again. maxCount caps the list at one image, and isLimitReached warns when the list is
 * full.
 */
package com.qq.reader.module.replyboard.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.system.IGetPickFromSystemCallback;
import com.qq.reader.common.imagepicker.system.ImagePickerFromSystem;
import com.qq.reader.common.permission.PermissionJumpCompat;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.permission.ReqPermissionRecord;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.utils.KotlinExtensionKt;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.utils.comment.ImageLimitHandlerManager;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

public class ImageToolsBundle extends BaseExtToolsBundle implements ImagePicker.OnSelectedReceiver {

    /**
     * Passed to the picker as the preselected list and returned directly by getSelectedImages, so
     * callers see later changes.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * With a value of 1, a single selected image makes isLimitReached true and stops
     * setPrivateMode from opening the picker.
     */
    private int maxCount = 1;
    ReqPermissionRecord permissionRecord = new ReqPermissionRecord();

    public ImageToolsBundle(Context context, boolean privateMode) {
        super(context, privateMode);
        ImageLimitHandlerManager.getInstance().addBundle(this);
    }

    /**
     * Sets this bundle as the receiver each time the picker opens so results come back to
     * onSelected; the selection limit of 1 matches maxCount.
     */
    private void openPicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectedReceiver(this);
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(1);
        imagePicker.startPick(boardAbility.getAct(), selectedImages);
    }

    /**
     * Works only when the board's activity is a FragmentActivity; returns true once the pick has
     * started and false otherwise, with no fallback.
     */
    private boolean pickFromSystem(boolean createIfFileOccupied) {
        if (boardAbility.getAct() instanceof FragmentActivity) {
            ImagePickerFromSystem imagePickerFromSystem = new ImagePickerFromSystem();
            imagePickerFromSystem.pickFromSystem((FragmentActivity) boardAbility.getAct(), new IGetPickFromSystemCallback() {
                @Override
                public void onPickResult(
                        @NonNull FragmentActivity fragmentActivity, @NonNull String path,
                        int requestCode, int resultCode, @Nullable Intent data) {
                    // The system picker yields a single path, which is wrapped in a one-item list
                    // so it can go through the same onSelected flow as the in-app picker.
                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                    imageItems.add(new ImageItem(path));
                    // Posted to the UI thread because onSelected shows toasts and updates views.
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1014: picked from the system album
                            onSelected(imageItems, 1014);
                        }
                    });
                }

                @Override
                public void onFail() {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Uses the same icon as private mode, tinted with the gray color at 30% alpha so it looks
     * dimmed.
     */
    @Override
    protected Drawable getDisabledIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return KotlinExtensionKt.getTintedDrawable(
                YWKotlinExtensionKt.getDrawableFromRes(R.drawable.ic_add_pic_btn, ctx),
                YWKotlinExtensionKt.adjustColorAlpha(
                        YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_gray300, ctx),
                        0.3f));
    }

    @Override
    protected Drawable getPrivateIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return KotlinExtensionKt.getTintedDrawable(
                YWKotlinExtensionKt.getDrawableFromRes(R.drawable.ic_add_pic_btn, ctx),
                YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_gray300, ctx));
    }

    /**
     * Runs after super so the row exists; statistics are bound only when both the row and
     * toolsInfo are present, e.g. a bid of "123" gives the extra "{bid: 123}".
     */
    @Override
    public void refreshView() {
        super.refreshView();
        if (itemHolder != null && toolsInfo != null) {
            StatisticsBinder.bindStatistical(itemHolder.itemView,  new AppStaticButtonStat("add_pic", "{bid: " + toolsInfo.bid + "}"));
        }
    }

    /**
     * With maxCount 1, an empty list returns false silently, while one selected image shows a
     * toast, records a stat event and returns true.
     */
    @Override
    public boolean isLimitReached() {
        super.isLimitReached();
        if (selectedImages.size() >= maxCount) {
            ReaderToast.makeTextWithMessage(boardAbility.getAct(),
                    "\u6700\u591a\u53ef\u6dfb\u52a0" + maxCount + "\u5f20\u56fe\u7247", 0).show();
            RDM.stat("event_p36", null, ReaderApplication.getApplicationImp());
            return true;
        }
        return false;
    }

    /**
     * Any other request code leaves the list untouched but still pushes it to the board and
     * refreshes the row.
     */
    @Override
    public void onSelected(ArrayList<ImageItem> resultList, int requestCode) {

        // 1014 replaces the current selection, 1011 appends to it
        if (requestCode == 1014) {
            selectedImages.clear();
            for (int i = 0; i < resultList.size(); i++) {
                long resultFileSize = ReaderFileUtils.getFileSize(resultList.get(i).path);
                // The limit is 104,857,600 bytes and the check is strict, so a file of exactly
                // that size is accepted. A single oversize file clears the whole list and returns
                // without calling setPics or refreshing the row.
                if (resultFileSize > 100 * 1024 * 1024) {
                    ReaderToast.makeTextWithMessage(boardAbility.getAct(), "\u5355\u5f20\u56fe\u7247\u6700\u5927\u652f\u6301100MB", 1).show();
                    selectedImages.clear();
                    return;
                }
                selectedImages.add(resultList.get(i));
            }
        } else if (requestCode == 1011){
                // Appends without clearing, so earlier images stay unless an oversize file clears
                // them all.
                for (int i = 0; i < resultList.size(); i++) {
                        long resultFileSize = ReaderFileUtils.getFileSize(resultList.get(i).path);
                        if (resultFileSize > 100 * 1024 * 1024) {
                            ReaderToast.makeTextWithMessage(boardAbility.getAct(), "\u5355\u5f20\u56fe\u7247\u6700\u5927\u652f\u6301100MB", 1).show();
                            selectedImages.clear();
                            return;
                        }
                        selectedImages.add(resultList.get(i));
                }
        }
        // Passes the live list, not a copy.
        boardAbility.setPics(selectedImages);
        requestRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 112: storage permission request
        if (requestCode == 112) {
            // Recorded before the checks below consult the same record.
            permissionRecord.onResult();
            // Empty arrays, as from a cancelled request, do nothing.
            if (permissions.length > 0 && grantResults.length > 0) {
                // Only a granted write-storage permission in the first slot counts as success; 0
                // is PackageManager.PERMISSION_GRANTED.
                if (!"android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0]) || grantResults[0] != 0) {
                    if (permissionRecord.shouldGoToSettings()) {
                        new PermissionJumpCompat(boardAbility.getAct()).jumpPermissionPageAndFinish();
                    } else {
                        PermissionUtil.showPermissionTipDialog(
                                new String[] {boardAbility.getAct().getString(com.xx.pay.R.string.album_permission)}, boardAbility.getAct(),
                                new Runnable() {
                                    // When another request is allowed, retries through the system
                                    // album rather than the in-app picker; otherwise sends the
                                    // user to the permission settings page.
                                    @Override public void run() {
                                        if (permissionRecord.canRequestAgain()) {
                                            pickFromSystem(false);
                                        } else {
                                            new PermissionJumpCompat(boardAbility.getAct()).jumpPermissionPageAndFinish();
                                        }
                                    }
                                });
                    }
                } else {
                    // Permission granted, so the in-app picker opens.
                    openPicker();
                }
            }
        }
    }

    /**
     * Removal relies on ImageItem equality; the refresh then redraws the row.
     */
    @Override
    public void onItemRemoved(ImageItem item) {
        selectedImages.remove(item);
        requestRefresh();
    }

    @Override
    public boolean setPrivateMode(boolean privateMode) {
        super.setPrivateMode(privateMode);
        if (selectedImages.size() < maxCount) {
            openPicker();
            return true;
        }
        return false;
    }

    /**
     * Returns the internal list, not a copy.
     */
    @NonNull
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * This tool has no panel, so it returns null.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public int[] getOffsets() {
        return new int[2];
    }

    @Override
    protected String getDisabledText() {
        return null;
    }

    @Override
    protected String getPublicText() {
        return null;
    }

    @Override
    protected String getPrivateText() {
        return null;
    }

    @Override
    protected boolean showsTips() {
        return false;
    }
}
