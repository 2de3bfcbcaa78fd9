/*
 * Prepares a book share whose title field holds the numeric book id. The steps are: build the
 * landing url into the summary, fetch the source name and intro if either is missing, then
 * download the cover into a square thumbnail. loadData drives the flow. It may return true at
 * once, or queue a network task whose response goes through parseData into downloadCover, which
 * hands the reading and scaling off to an IO task. Asynchronous branches end in onDataLoaded or
 * onDataError. An image-save failure outside the app cache directories, or one reported as lacking
 * write permission, reports nothing.
 */
package com.qq.reader.share.dft;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.reader.api.IBookClientApi;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.login.client.api.model.AbsLoginUser;
import com.qq.reader.share.OldShareClientConstant;
import com.qq.reader.share.ShareClientConstant;
import com.qq.reader.share.ShareDataLoader;
import com.qq.reader.share.ShareRequestAction;
import com.xx.reader.R;
import com.qq.reader.share.request.ShareClientUtil;
import com.qq.reader.share.server.api.IShareServerApi;
import com.qq.reader.share.server.api.MiniAppShareEnum;
import com.qq.reader.share.server.api.ShareRequestData;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.onBitmapSaveListener;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.networking.http.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Response;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultShareRequestForBook extends ShareRequestAction implements ShareDataLoader {
    private final int bufferSize = 5120;

    @Override
    public int getLoadType() {
        return 0;
    }

    public DefaultShareRequestForBook(Context context) {
        super(context);
    }

    @Override
    public boolean loadData(Activity activity, DataLoadListener loadlisten) {
        // The landing url is built only when no summary was supplied; a caller-provided summary is
        // kept.
        if (TextUtils.isEmpty(getSummary())) {
            prepareRequestUrl();
        }
        // Mode 5 needs no thumbnail, so it skips both the detail fetch and the cover download.
        if (getDisplayMode() != 5) {
            // Without a title (the book id) there is nothing to look up: the thumbnail is cleared
            // and the share proceeds at once.
            if (getTitle() == null || getTitle().length() <= 0) {
                setThumbnail(null);
                return true;
            } else {
                // Must run before the info task, because downloadCover later reads the share url
                // set here; a non-numeric title makes parseLong throw.
                fetchBookDetail();
                ReaderNetTask task = createInfoTask(loadlisten);
                // A null task means the details were already complete and downloadCover has
                // already started.
                if (task != null) {
                    ReaderTaskHandler.getInstance().addTask(task);
                }
                return false;
            }
        }
        // In mode 5 a non-positive global shareType is raised by one; e.g. 0 becomes 1 and -1
        // becomes 0.
        if (OldShareClientConstant.shareType <= 0) {
            int i = OldShareClientConstant.shareType + 1;
            OldShareClientConstant.shareType = i;
        }
        return true;
    }

    /**
     * Details count as incomplete when either the source name or the intro is empty, which
     * triggers a server fetch.
     */
    protected boolean isInfoIncomplete() {
        return TextUtils.isEmpty(getSourceName()) || TextUtils.isEmpty(getText());
    }

    /**
     * Returns a task the caller must queue, or null after starting the cover download directly.
     */
    protected ReaderNetTask createInfoTask(final DataLoadListener loadListener) {
        if (isInfoIncomplete()) {
            ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e) {
                    loadListener.onDataError();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String data, long total) {
                    DefaultShareRequestForBook.this.parseData(data, DefaultShareRequestForBook.this, loadListener);
                }
            };
            // The book client's runnable is cast to the JSON task type so a listener can be
            // registered; the title is passed as the book id.
            ReaderProtocolJSONTask task = (ReaderProtocolJSONTask) YWRouter.getProvider(IBookClientApi.class).createReadRunnable(getTitle());
            task.registerNetTaskListener(listener);
            return task;
        }
        downloadCover(loadListener);
        return null;
    }

    /**
     * Appends the title (book id) to the base share url; prepareRequestUrl may add parameters
     * after it.
     */
    protected String buildServerUrl() {
        return ShareClientConstant.ServerUrl.bookDetailShareUrl + getTitle();
    }

    @Override
    public void parseData(String data, ShareRequestAction action, DataLoadListener loadListener) {
        try {
            JSONObject object = new JSONObject(data).getJSONObject("data");
            // optString turns missing fields into empty strings. The cover download below runs
            // only when parsing succeeded.
            action.setSourceName(object.optString("title"));
            action.setText(object.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
            loadListener.onDataError();
            return;
        }
        downloadCover(loadListener);
    }

    @Override
    public boolean tryShareDirectly(Activity activity) {
        // Shares in text mode 5, with the mini-app path as the source name plus the summary and no
        // listener, and always reports the share as handled.
        YWRouter.getProvider(IShareServerApi.class).share(activity, new ShareRequestData().setSourceName(getMiniAppPath()).setSummary(getSummary()).setDisplayMode(5), null);
        return true;
    }

    protected void downloadCover(final DataLoadListener listener) {
        boolean isMiniApp = false;
        if (getMiniAppShareType() != MiniAppShareEnum.NONE) {
            isMiniApp = true;
        }
        // A cover is fetched only for modes 0 and 4, and for mode 1 when no mini-app type is set;
        // every other case reports loaded at once.
        if ((getDisplayMode() != 1 || isMiniApp) && getDisplayMode() != 0 && getDisplayMode() != 4) {
            listener.onDataLoaded(this);
        } else {
            // The share url is the image to download, so without it the load fails.
            if (TextUtils.isEmpty(getShareUrl())) {
                listener.onDataError();
                return;
            }
            final String cacheDir = ShareClientUtil.getShareCacheDir(this.context);
            // Any earlier temp.jpg is deleted so the existence check in onSuccess does not pick up
            // a stale image.
            new File(cacheDir, "temp.jpg").delete();
            YWImageLoader.saveBitmap(this.context, getShareUrl(), cacheDir, "temp.jpg", false, new onBitmapSaveListener() {
                // Streams live on the callback object so the IO task's cleanup can close them
                // whichever branch opened them.
                FileInputStream inputStream = null;
                ByteArrayOutputStream oStream = null;
                FileOutputStream outputStream = null;

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(@Nullable final String filePath) {
                    ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
                        @Override
                        public void run() {
                            super.run();
                            boolean failed = false;
                            try {
                                try {
                                    File file = new File(filePath);
                                    byte[] buffer = new byte[16384];
                                    byte[] data = null;
                                    // A saved file is read fully into memory in 16384-byte chunks.
                                    if (file.exists()) {
                                        inputStream = new FileInputStream(file);
                                        oStream = new ByteArrayOutputStream();
                                        while (true) {
                                            int len2 = inputStream.read(buffer, 0, 16384);
                                            if (len2 != -1) {
                                                oStream.write(buffer, 0, len2);
                                            } else {
                                                oStream.flush();
                                                byte[] data2 = oStream.toByteArray();
                                                data = data2;
                                                break;
                                            }
                                        }
                                    } else {
                                        // The saved file is missing, so fetch the image directly and cache it
                                        Response response = Http.getResponseWithHeaders(DefaultShareRequestForBook.this.getShareUrl(), "GET", null);
                                        byte[] temp;
                                        try {
                                            // contentLength is -1 when unknown; readStream then
                                            // starts from an empty array and grows it.
                                            int byteCount = (int) response.body().contentLength();
                                            InputStream inputStream = response.body().byteStream();
                                            temp = DefaultShareRequestForBook.this.readStream(byteCount, inputStream);
                                        } finally {
                                            response.close();
                                        }
                                        // The fetched bytes are written to the expected path only
                                        // if nothing has appeared there in the meantime; either
                                        // way they feed the thumbnail.
                                        if (temp != null && !file.exists()) {
                                            file.getParentFile().mkdirs();
                                            file.createNewFile();
                                            outputStream = new FileOutputStream(file);
                                            outputStream.write(temp);
                                            outputStream.flush();
                                            data = temp;
                                        } else {
                                            data = temp;
                                        }
                                    }
                                    // Passing the display mode lets mode 4 get its larger size
                                    // limit. Null or undecodable bytes throw inside
                                    // decodeScaledBitmap, and the catch below turns that into
                                    // onDataError.
                                    DefaultShareRequestForBook.this.setThumbnail(DefaultShareRequestForBook.this.decodeScaledBitmap(data, DefaultShareRequestForBook.this.getDisplayMode()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    failed = true;
                                    listener.onDataError();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    failed = true;
                                    listener.onDataError();
                                }
                            } catch (Throwable th) {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                                try {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                                try {
                                    if (oStream != null) {
                                        oStream.close();
                                    }
                                } catch (IOException e5) {
                                    e5.printStackTrace();
                                }
                                throw th;
                            }
                            // Each stream is closed in its own try, so one failed close does not
                            // skip the rest.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e6) {
                                e6.printStackTrace();
                            }
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException e7) {
                                e7.printStackTrace();
                            }
                            try {
                                if (oStream != null) {
                                    oStream.close();
                                }
                            } catch (IOException e8) {
                                e8.printStackTrace();
                            }
                            // Success is reported only when no error was reported above, so the
                            // listener gets a single outcome.
                            if (!failed) {
                                listener.onDataLoaded(DefaultShareRequestForBook.this);
                            }
                        }
                    });
                }

                @Override
                public void onFail(@Nullable String error) {
                    File f2 = DefaultShareRequestForBook.this.context.getExternalCacheDir();
                    String sdCacheDir = f2 != null ? f2.getAbsolutePath() : "";
                    // Only failures under the app's internal or external cache directory, other
                    // than the write-permission message, reach onDataError.
                    if ((cacheDir.startsWith(DefaultShareRequestForBook.this.context.getCacheDir().getAbsolutePath()) || (!TextUtils.isEmpty(sdCacheDir) && cacheDir.startsWith(sdCacheDir))) && !"not write permission".equals(error)) {
                        listener.onDataError();
                    }
                }
            });
        }
    }

    /**
     * length is the initial size; the array grows when the stream is longer. The result is not
     * trimmed, so a shorter stream leaves trailing zero bytes.
     */
    private byte[] readStream(int length, InputStream iStream) throws IOException {
        // A negative length, meaning the content length is unknown, starts from an empty array.
        byte[] result = new byte[Math.max(length, 0)];
        int offset = 0;
        byte[] buffer = new byte[5120];
        while (true) {
            int bytes = iStream.read(buffer);
            if (bytes == -1) {
                return result;
            }
            // Growth example: length 4 and a first read of 6 bytes give 0 + 6 > 4, so the array
            // grows to max(8, 6) = 8 and holds 6 bytes and 2 zeros.
            if (offset + bytes > result.length) {
                result = Arrays.copyOf(result, Math.max(result.length * 2, offset + bytes));
            }
            System.arraycopy(buffer, 0, result, offset, bytes);
            offset += bytes;
        }
    }

    /**
     * Downscales until the pixel buffer is near the size limit, then crops to a square.
     */
    protected Bitmap decodeScaledBitmap(byte[] bytes, int shareMode) {
        Bitmap resultBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Mode 4 (Weibo) allows a larger thumbnail than the other targets
        int defaultSize = 32768;
        if (shareMode == 4) {
            defaultSize = 350000;
        }
        if (bitmap.getByteCount() > defaultSize) {
            // Byte count grows with area, so the side ratio is the square root of the byte ratio.
            // E.g. a 400x400 bitmap at 4 bytes per pixel has 640000 bytes, the ratio is
            // sqrt(640000/32768) ≈ 4.42, and the result is 90x90 (32400 bytes).
            double ratio = Math.sqrt((((double)bitmap.getByteCount()) * 1.0d) / ((double)defaultSize));
            Bitmap b_tmp = Bitmap.createScaledBitmap(bitmap, (int) (((double)w) / ratio), (int) (((double)h) / ratio), true);
            // createScaledBitmap may return the same object when the size is unchanged, so the
            // source is recycled only if a new bitmap was made.
            if (b_tmp != bitmap) {
                bitmap.recycle();
            }
            bitmap = b_tmp;
        }
        if (bitmap != null) {
            resultBitmap = ShareClientUtil.cropToSquare(bitmap);
            if (resultBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return resultBitmap;
    }

    protected void fetchBookDetail() {
        // Parses the title as a long and stores formatBookSize of it as the share url, which
        // downloadCover later fetches.
        setShareUrl(YWRouter.getProvider(IBookClientApi.class).formatBookSize(Long.parseLong(getTitle())));
    }

    protected void prepareRequestUrl() {
        String requestUrl = buildServerUrl();
        // When logged in, a uin parameter carrying the user's getNickname value and the current
        // time in milliseconds are appended.
        if (YWRouter.getProvider(ILoginClientApi.class).isLogin()) {
            AbsLoginUser loginUserEntity = YWRouter.getProvider(ILoginClientApi.class).getUser();
            long time = System.currentTimeMillis();
            requestUrl = (requestUrl + "&uin=" + loginUserEntity.getNickname()) + "&time=" + time;
        }
        // The url is kept in the summary field, which tryShareDirectly and buildWeiboText later
        // use as the shared link.
        setSummary(requestUrl);
    }

    @Override
    public String buildWeiboText(Activity activity) {
        String m_sinaTextTemplate = activity.getString(R.string.weibo_share_book_text_template);
        // Runs of newlines, with whitespace between them, collapse into a single newline before
        // truncation.
        String text = getText().replaceAll("(\\n[\\s\\r]*)+", "\n");
        String title = getMiniAppPath();
        String url = getSummary();
        // An intro over 40 characters keeps its first 39 plus "..."; e.g. 50 characters become 42.
        if (text.length() > 40) {
            text = text.substring(0, 39) + "...";
        }
        // The template receives the title (mini-app path), then the url, then the text, in that
        // order.
        return String.format(m_sinaTextTemplate, title, url, text);
    }

    @Override
    public void prepare() {
    }
}
