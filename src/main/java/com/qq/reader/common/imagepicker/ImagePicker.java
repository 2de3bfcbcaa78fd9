package com.qq.reader.common.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.system.IGetPickFromSystemCallback;
import com.qq.reader.common.imagepicker.system.ImagePickerFromSystem;
import com.qq.reader.common.imagepicker.utils.ContentUriUtil;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared image picker: one instance holds the settings of the next pick and crop (mode,
 * limit, crop style, focus and output sizes) and the images selected so far. {@link #startPick}
 * lets the user choose a picture from the system gallery and hands the selection to the
 * {@link OnSelectedReceiver}; the crop screen (ImageCropActivity) reads the crop settings and the
 * first selected image from here.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";

    /** Receives the images the user picked; tag is the tag of the pick (0 unless set). */
    public interface OnSelectedReceiver {
        void onSelected(ArrayList<ImageItem> selectedData, int tag);
    }

    private static volatile ImagePicker instance;

    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean previewEnabled = true;
    private boolean saveRectangle = false;
    private boolean fixedOutputSize = false;
    private boolean circleCrop = false;
    private int outPutX = 800;
    private int outPutY = 800;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int tag;
    private OnSelectedReceiver selectedReceiver;
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /** The pages waiting for a pick: each gets event 10 with the whole selection after a pick. */
    private EventReceiver.ReceiverHelper<List<ImageItem>> eventReceivers = new EventReceiver.ReceiverHelper<>();
    /** The file the camera writes the last photo of takePicture to. */
    private File takeImageFile;

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    private com.qq.reader.common.imagepicker.loader.IpImgLoader imageLoader;

    /** The loader the preview pages display their pictures with; none: the app's image loader. */
    public ImagePicker setImageLoader(com.qq.reader.common.imagepicker.loader.IpImgLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public com.qq.reader.common.imagepicker.loader.IpImgLoader getImageLoader() {
        return imageLoader;
    }

    public ImagePicker setSelectedReceiver(OnSelectedReceiver receiver) {
        this.selectedReceiver = receiver;
        return this;
    }

    public ImagePicker setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    /** One image at a time. */
    public ImagePicker setSingleMode() {
        return setMultiMode(false);
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public ImagePicker setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
        return this;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public ImagePicker setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public boolean isCrop() {
        return crop;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
        return this;
    }

    /** Whether the crop saves the whole focus rectangle (true) or only the shape of the style. */
    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public ImagePicker setFixedOutputSize(boolean fixedOutputSize) {
        this.fixedOutputSize = fixedOutputSize;
        return this;
    }

    public boolean isFixedOutputSize() {
        return fixedOutputSize;
    }

    public ImagePicker setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public ImagePicker setOutputWidth(int outPutX) {
        this.outPutX = outPutX;
        return this;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public ImagePicker setOutputHeight(int outPutY) {
        this.outPutY = outPutY;
        return this;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public ImagePicker setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
        return this;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public ImagePicker setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
        return this;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public ImagePicker setStyle(CropImageView.Style style) {
        this.style = style;
        return this;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    /** The folder the crop screen saves its output to. */
    public File getCropCacheFolder(Context context) {
        return new File(context.getCacheDir(), "ImagePicker/cropTemp/");
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public void setSelectedImages(List<ImageItem> images) {
        selectedImages.clear();
        if (images != null) {
            selectedImages.addAll(images);
        }
    }

    public void addSelectedImages(List<ImageItem> images) {
        if (images != null) {
            selectedImages.addAll(images);
        }
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    /** Drops the selection and the receiver, so the next pick starts clean. */
    public void clear() {
        selectedReceiver = null;
        selectedImages.clear();
    }

    /** Drops the selection and the receivers of earlier picks; the crop and output settings stay. */
    public void reset() {
        selectedReceiver = null;
        selectedImages.clear();
        eventReceivers = new EventReceiver.ReceiverHelper<>();
    }

    /** Adds a page that gets event 10 with the selection after each pick (once, however often it is added). */
    public void addEventReceiver(EventReceiver<List<ImageItem>> receiver) {
        eventReceivers.removeReceiver(receiver);
        eventReceivers.addReceiver(receiver);
    }

    /** startPick for a fragment's page, with nothing selected yet. */
    public void startPick(Fragment fragment) {
        startPick(fragment.getActivity(), new ArrayList<ImageItem>());
    }

    /** startPick for a fragment's page, with the images it already shows. */
    public void startPick(Fragment fragment, List<ImageItem> alreadySelected) {
        startPick(fragment.getActivity(), new ArrayList<>(alreadySelected));
    }

    /**
     * Lets the user choose a picture from the system gallery. The chosen image is added to the
     * images already selected (alreadySelected; in single mode it replaces them, and no more than
     * the select limit are kept), and the receiver gets the whole selection on the main thread.
     * Nothing is delivered when the pick is cancelled or the picture can't be read.
     */
    public void startPick(final Activity activity, ArrayList<ImageItem> alreadySelected) {
        setSelectedImages(alreadySelected);
        if (!(activity instanceof FragmentActivity)) {
            Logger.w(TAG, "startPick needs a FragmentActivity", true);
            return;
        }
        final OnSelectedReceiver receiver = selectedReceiver;
        final EventReceiver.ReceiverHelper<List<ImageItem>> pickReceivers = eventReceivers;
        final int pickTag = tag;
        new ImagePickerFromSystem().pickFromSystem((FragmentActivity) activity, new IGetPickFromSystemCallback() {
            @Override
            public void onPickResult(FragmentActivity fromActivity, String path, int requestCode, int resultCode, Intent intent) {
                if (TextUtils.isEmpty(path) && intent != null && intent.getData() != null) {
                    path = ContentUriUtil.getPath(fromActivity, intent.getData());
                }
                if (TextUtils.isEmpty(path)) {
                    onFail();
                    return;
                }
                ImageItem item = new ImageItem(path);
                if (!multiMode) {
                    selectedImages.clear();
                }
                if (!selectedImages.contains(item) && selectedImages.size() < Math.max(selectLimit, 1)) {
                    selectedImages.add(item);
                }
                final ArrayList<ImageItem> result = new ArrayList<>(selectedImages);
                fromActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (receiver != null) {
                            receiver.onSelected(result, pickTag);
                        }
                        pickReceivers.sendEvent(10, result);
                    }
                });
            }

            @Override
            public void onFail() {
                Logger.i(TAG, "pick from system: nothing picked", true);
            }
        });
    }

    /**
     * Opens the system gallery for the activity; the picked picture comes back to the activity's
     * onActivityResult under request code 1017 (a content Uri). alreadySelected becomes the selection.
     */
    public void pickFromAlbum(Activity activity, ArrayList<ImageItem> alreadySelected) {
        setSelectedImages(alreadySelected);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        try {
            activity.startActivityForResult(intent, 1017);
        } catch (Exception e) {
            Logger.w(TAG, "pickFromAlbum: no gallery " + e, true);
        }
    }

    /**
     * Opens the camera; the photo is written to a new file under the app's pictures folder
     * (getTakeImageFile) and the activity gets requestCode back in onActivityResult.
     */
    public void takePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Logger.w(TAG, "takePicture: no camera app", true);
            return;
        }
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", takeImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.w(TAG, "takePicture: " + e, true);
        }
    }

    /** The photo file of the last takePicture, or null before any. */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /** Tells the media scanner about a new picture, so it shows in the gallery. */
    public static void addToGallery(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
