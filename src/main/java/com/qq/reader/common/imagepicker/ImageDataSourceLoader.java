/*
 * Queries MediaStore images through a LoaderManager cursor loader, newest first: all images, or
 * only those whose path contains folderPath. When the cursor arrives, an IO task turns its rows
 * into ImageItems grouped by parent folder and puts an "all images" folder first. It also trims
 * the picker's selection to what still exists. The folder list is then delivered to the listener
 * on the UI thread. Nothing loads until startLoading is called; the loader id it picks (0 or 1)
 * selects the query in onCreateLoader.
 */
package com.qq.reader.common.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.qq.reader.common.imagepicker.bean.ImageFolder;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.basic.R;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageDataSourceLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order matters: buildImageItem reads by index 0 to 6, and onCreateLoader uses index 1
     * for the path filter and index 6 for sorting.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};
    /**
     * Null or empty means load every image; otherwise it is a path substring filter.
     */
    private final String folderPath;
    private FragmentActivity activity;
    private OnImagesLoadedListener listener; // 图片扫描完成的回调接口

    public ImageDataSourceLoader(FragmentActivity activity, String folderPath, OnImagesLoadedListener loadedListener) {
        this.folderPath = folderPath;
        this.activity = activity;
        this.listener = loadedListener;
        loaderManager = LoaderManager.getInstance(activity);
    }

    private LoaderManager loaderManager;

    private ImageItem buildImageItem(Cursor cursor) {
        try {
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            String realPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
            // File.length() returns 0 for a missing file, so rows whose file no longer exists are
            // skipped.
            if (new File(realPath).length() <= 0) {//有时获取到的文件是一些已经被删除了的

                return null;
            }
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[6]));//单位秒

            ImageItem imageItem = new ImageItem();
            imageItem.name = displayName;
            imageItem.path = realPath;
            imageItem.size = size;
            imageItem.width = width;
            imageItem.height = height;
            imageItem.mimeType = mimeType;
            imageItem.addTime = addTime;
            return imageItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<ImageFolder> handleCursorData(Cursor cursor) {
        // Returning null here makes the background task return early, so the listener is not
        // called.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            Logger.e("ImageDataSourceLoader", "[handleCursorData] failed.", true);
            return null;
        }
        Logger.i("ImageDataSourceLoader", "[handleCursorData] start data size = " + cursor.getCount(), true);

        ArrayList<ImageItem> imageItems = new ArrayList<>();//本次扫描到的所有图片
        ArrayList<ImageItem> currentSelect = new ArrayList<>(); // 当前已选中的
        ArrayList<ImageItem> scannedSelect = new ArrayList<>(); // 本次扫描到的已选中图片
        ArrayList<ImageFolder> imageFolders = new ArrayList<>();//本次扫描到的所有文件夹
        ImagePicker imagePicker = ImagePicker.getInstance();

        // A snapshot of the selection taken before scanning. It is reconciled against
        // scannedSelect after the loop.
        currentSelect.addAll(imagePicker.getSelectedImages());

        // A do-while is used because onLoadFinished has already moved the cursor to its first row.
        // A continue still runs the condition, so skipped rows advance the cursor.
        do {
            // 获取imageItem
            ImageItem item = buildImageItem(cursor);
            if (item == null) {
                continue;
            }
            imageItems.add(item);

            // 根据路径查询Image所在的Folder
            File file = new File(item.path);
            File imageFile = file.getParentFile();
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.name = imageFile.getName();
            imageFolder.path = imageFile.getAbsolutePath();

            // Folder matching relies on ImageFolder's equals. Because rows are sorted by
            // DATE_ADDED descending, each folder's cover is its newest image.
            if (!imageFolders.contains(imageFolder)) {
                ArrayList<ImageItem> images = new ArrayList<>();
                images.add(item);
                imageFolder.cover = item;
                imageFolder.images = images;
                imageFolders.add(imageFolder);
            } else {
                ImageFolder folder = imageFolders.get(imageFolders.indexOf(imageFolder));
                folder.images.add(item);
            }
            // Matching relies on ImageItem's equals, comparing a freshly built item against the
            // stored selection.
            if (currentSelect.contains(item)) { //已经被选中
                scannedSelect.add(item);
            }

        } while (!cursor.isClosed() && cursor.moveToNext());

        // The "all images" folder holds the same list object as imageItems, uses "/" as its path
        // and takes the newest image as its cover.
        if (imageItems.size() > 0) { // 本次有效扫描到了图片数据，将其放在第一个


            ImageFolder allImagesFolder = new ImageFolder();
            allImagesFolder.name = activity.getResources().getString(R.string.ip_all_images);
            allImagesFolder.path = "/";
            allImagesFolder.cover = imageItems.get(0);
            allImagesFolder.images = imageItems;
            imageFolders.add(0, allImagesFolder);  // 把全员图片排在第一个
        }

        // The selection is rebuilt from the stored items, minus local ones not found in this scan.
        // For example, with A still present, B deleted and C fromNet, the new selection is A and
        // C.
        imagePicker.clearSelectedImages();
        Iterator<ImageItem> iterator = currentSelect.iterator();
        while (iterator.hasNext()) {

            ImageItem storedItem = iterator.next();
            if (!scannedSelect.contains(storedItem) && !storedItem.fromNet()) {//剔除已经删除的数据(fromNet[表征直接是来自于网络选中的]的除外)
                iterator.remove();
            }
        }
        imagePicker.addSelectedImages(currentSelect);
        return imageFolders;
    }

    /**
     * 开始加载当前管理器的数据
     */
    public void startLoading() {
        // Without a LoaderManager nothing loads, and the listener is never called.
        if (loaderManager==null){
            Logger.i("ImageDataSourceLoader","init loader manager fail ",true);
            return;
        }
        if (TextUtils.isEmpty(folderPath)) {
            loaderManager.initLoader(0, null, this);
        } else {
            Bundle bundleById = new Bundle();
            bundleById.putString("path", folderPath);
            // Id 1 carries the folder under the "path" key, which onCreateLoader reads back.
            loaderManager.initLoader(1, bundleById, this);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // moveToFirst fails on an empty cursor, so no task is queued and the listener gets no
        // callback.
        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
            return;
        }
        cursor.moveToFirst();
        final long startTime = System.currentTimeMillis();
        Logger.i("ImageDataSourceLoader", "[onLoadFinished] start :" + startTime, true);
        // Cursor processing and file checks run on an IO task off the main thread.
        ReaderIOTask task = new ReaderIOTask(new Runnable() {

            @Override
            public void run() {
                try {
                    final List<ImageFolder> imageFolders = handleCursorData(cursor);
                    if (imageFolders == null) {
                        return;
                    }
                    long endTime = System.currentTimeMillis();
                    Logger.i("ImageDataSourceLoader", "[onLoadFinished] end : imageFolders size:" + imageFolders.size() + " cost time = " + (endTime - startTime), true);
                    // The listener always runs on the UI thread. Exceptions from processing are
                    // only printed and not delivered.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onImagesLoaded(imageFolders);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0)//加载所有的图片
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[6] + " DESC");
        // LIKE with %path% matches any DATA value containing the folder text. For example, "/DCIM"
        // matches both "/storage/emulated/0/DCIM/a.jpg" and paths in subfolders.
        if (id == 1)//加载指定目录的图片

            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, projection[1] + " like ?", new String[]{"%" + args.getString("path") + "%"}, projection[6] + " DESC");
        // Any id other than 0 or 1 returns null.
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    //所有图片加载完成的回调接口
    public interface OnImagesLoadedListener {

        void onImagesLoaded(List<ImageFolder> imageFolders);
    }
}
