/*
 * Seeds the bookshelf with built-in books. A user preference type picks one JSON list from the app
 * assets. Each entry that is not already on the shelf and not known to the download manager
 * becomes an OnlineTag saved to the database, plus a Mark. Plain books also get their content
 * copied out of assets to the book's local path. The collected marks are added to the shelf in one
 * batch, then the optional listener is notified, while AppConstants.isCopyingInternalBook stays
 * true for the whole import.
 */
package com.qq.reader.module.bookshelf.internalbook;

import android.content.Context;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.ChannelReporter;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.monitor.MonitorLogger;
import com.qq.reader.common.monitor.channel.NetChannelInfo;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.CoverUrlUtil;
import com.qq.reader.common.utils.FileUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.framework.mark.MarkFactory;
import com.qq.reader.module.bookstore.qnative.business.HardCoverChecker;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.qplugin.local.TingBookMark;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalLocalBookBuildTask extends ReaderShortTask {

    /**
     * Callback fired after the whole asset list has been processed without an exception.
     */
    public static interface CopyCompleteListener{
        void onComplete();
    }

    /**
     * Selects the asset list: 0 all, 1 boy, 2 girl, 3 publish; it is read once, when run starts
     * the import.
     */
    private int mUserPreType;
    /**
     * Public and optional; when null the import finishes without notifying anyone.
     */
    public CopyCompleteListener mListener;


    /**
     * 内置图书构建建Task
     * @param preType 用户选择类型
     */
    public InternalLocalBookBuildTask(int preType){
        mUserPreType = preType;

    }

    public InternalLocalBookBuildTask(int preType, CopyCompleteListener listener){
        mUserPreType = preType;
        mListener = listener;
    }
    @Override
    public void run() {
        super.run();
        // The whole import runs synchronously inside run, after the base class run, using the
        // application context to open assets.
        copyInternalOnlineBook(mUserPreType, ReaderApplication.getApplicationImp());
    }

    private void copyInternalOnlineBook(int type, Context ctx){
        // The flag is set before parsing and cleared after it; the inner method catches its own
        // exceptions, so the reset line is reached even when the import fails.
        AppConstants.isCopyingInternalBook = true;
        String assestPath = null;
        switch(type){
            case 0:
                assestPath = "all.txt";
                break;
            case 1:
                assestPath = "boy.txt";
                break;
            case 2:
                assestPath = "girl.txt";
                break;
            case 3:
                assestPath = "publish.txt";
            default:
                break;
        }

        copyInternalOnlineBook(assestPath, ctx);
        AppConstants.isCopyingInternalBook = false;
    }

    /**
     * 解析Json 并生成Mark 和OnlineTag 存储本地数据库
     */
    private void copyInternalOnlineBook(String assestFileName, Context ctx) {
        InputStream inputStream = null;
        try {
            DownloadBookManager task = (DownloadBookManager) com.qq.reader.component.download.task.ServiceLocater.getService(DownloadBookService.class);
            // Strips the extension to get a prefix for per-book asset names, e.g. girl.txt gives
            // girl, so its entries map to assets girl0, girl1 and so on.
            String assetId = assestFileName.substring(0, assestFileName.indexOf("."));
            int len;
            byte[] buffer;
            inputStream = ctx.getResources().getAssets().open(assestFileName);
            // The whole list is read in one call into a buffer sized by available(), then decoded
            // as a UTF-8 JSON array.
            len = inputStream.available();
            buffer = new byte[len];
            inputStream.read(buffer);
            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);
            String name;
            String fileFlag;
            List<Mark> markArray = new ArrayList();
            OnlineTag book;

            String author;
            Mark mark;
            String onlineFlag;
            for (len = 0; len < array.length(); ++len) {
                // The entry index is appended to the prefix to name that book's content asset, and
                // the loop reuses len as that index.
                fileFlag = assetId + len;
                JSONObject bookInfo = array.getJSONObject(len);
                String bookId = bookInfo.optString("bookid");
                name = bookInfo.getString("bookname");
                author = bookInfo.getString("author");
                // Skips books already present as shelf marks or already known to the download
                // manager; parseLong throws on an empty or non-numeric bookid, which the outer
                // handler catches, ending the import before the collected marks are added or the
                // listener is called.
                if (BookshelfDbHelper.getInstance().getMarkById(bookId) == null && task.findTaskByBookId(Long.parseLong(bookId)) == null) {
                    int resType = bookInfo.optInt("resType");
                    String coverUrl;
                    // The cover URL depends on resType: 3 uses the comic cover, 2 the audio cover
                    // with the arguments false and 150, and anything else the standard cover URL.
                    if (resType == 3) {
                        coverUrl = BookCoverUtil.getComicCoverUrl(Long.parseLong(bookId));
                    } else if (resType == 2) {
                        coverUrl = BookCoverUtil.getAudioCoverUrl(Long.parseLong(bookId), false, 150);
                    } else {
                        coverUrl = CoverUrlUtil.getCoverUrl(Long.valueOf(bookId));
                    }

                    int chapterCount = bookInfo.optInt("chaptercount");
                    String bookformat = bookInfo.optString("bookformat");
                    int drm = bookInfo.optInt("drm");
                    // finished defaults to 1 when absent; a value of 0 later sets the last-update
                    // fields on the mark.
                    int finishedStatus = bookInfo.optInt("finished", 1);
                    String lastChapterName = bookInfo.optString("lastChapterName");
                    onlineFlag = bookInfo.optString("downloadinfo");
                    String firstCcid = bookInfo.optString("firstCcid");
                    HardCoverChecker checker = new HardCoverChecker();
                    // downloadinfo drives the hard-cover decision, and for other books its
                    // download format replaces the bookformat read from JSON.
                    checker.parseData(onlineFlag);
                    // Fully hard-cover books get only a hard-cover mark: no OnlineTag is saved and
                    // no asset is copied, so book stays null and the channel below is keyed by the
                    // mark id.
                    if (checker.isFullHardCover()) {
                        mark = MarkFactory.createHardCoverMark(Long.parseLong(bookId), name, author, onlineFlag);
                        book = null;
                    } else {
                        if (checker.isChapterHardCover()) {
                            // Chapter hard-cover books are handled as type 4, which saves the tag
                            // and creates a LocalMark without copying any asset.
                            resType = 4;
                        }

                        bookformat = checker.getBookDownload_Format();
                        // The tag starts at chapter 1, offset 0, with its add and operate times
                        // set to now.
                        book = new OnlineTag(bookId, "", 0L);
                        book.setBookName(name).setAuthor(author).setCurChapter(1).setTotalChapter(chapterCount).setCoverUrl(coverUrl).setDownloadFormat(bookformat).setDrm(drm).setFinished(finishedStatus).setResType(resType).setAddTime(System.currentTimeMillis()).setLastChapterName(lastChapterName);
                        book.setChapterOffset(0L);
                        book.setOperateTime(System.currentTimeMillis());
                        if (resType == 3) {
                            OnlineTagDbHelper.getInstance().saveTag(book);

                            try {
                                mark = new ComicBookMark(Long.parseLong(bookId), name);
                            } catch (NumberFormatException e) {
                                mark = null;
                                e.printStackTrace();
                            }
                        } else if (resType == 2) {
                            OnlineTagDbHelper.getInstance().saveTag(book);
                            mark = new TingBookMark(Long.parseLong(bookId), name);

                        } else if (resType == 4) {
                            OnlineTagDbHelper.getInstance().saveTag(book);
                            mark = new LocalMark(name, "", 0L, 4, false);
                        } else if (copyOnlineAssetsToSDcard(ctx, book, fileFlag, false, drm, firstCcid)) {
                            OnlineTagDbHelper.getInstance().saveTag(book);
                            mark = new LocalMark(name, "", 0L, 4, false);
                        } else {
                            mark = null;
                        }

                        if (mark != null) {
                            // New marks start unread at 0.0% on the head page with no new-content
                            // flag, and take the tag's id both as the string id and as the numeric
                            // book id.
                            mark.setPercentStr("0.0%").setAuthor(author).setDescriptionStr("");
                            mark.setStarPointStr("headpage");
                            mark.setHasNewContent(false);
                            mark.setId(book.getBookId());
                            mark.setBookId(Long.valueOf(book.getBookId()));
                            mark.setFinished(finishedStatus);
                        }

                        copyOnlineAssetsToSDcard(ctx, book, fileFlag, true, drm, firstCcid);
                    }

                    if (mark != null) {
                        mark.setReadTime(0L);
                        // Every imported mark gets the same fixed channel JSON, and the pair of
                        // book id and channel id is recorded with ChannelReporter.
                        mark.setNetChannel("{\"origin\":\"29767\"}");
                        if (book != null) {
                            ChannelReporter.getInstance().save(new NetChannelInfo(book.getBookId(), mark.getNetChannelId()));
                        } else {
                            ChannelReporter.getInstance().save(new NetChannelInfo(mark.getId(), mark.getNetChannelId()));
                        }

                        // For unfinished books the last update time is stored in seconds,
                        // 4,320,000 ms (72 minutes) before now, e.g. now 1,000,000,000,000 ms
                        // gives 999,995,680 s, with the last chapter name.
                        if (finishedStatus == 0) {
                            mark.setLastUpdateTime((System.currentTimeMillis() - 4320000L) / 1000L);
                            mark.setLastUpdateChapter(lastChapterName);
                        }

                        mark.setCoverUrl(coverUrl);
                        markArray.add(mark);
                    }
                }
            }

            // Marks are added in one batch, and only if at least one book qualified; the listener
            // below still runs when none did.
            if (markArray.size() > 0) {
                InternalBookshelfManager.getInstance().addMarks(markArray, 2);
            }

            if (mListener != null) {
                mListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse, lookup or database error ends here: tags already saved stay, but marks
            // collected so far are not added and the listener is not called.
            Logger.e("bookshelf_internalbook", Logger.formatLogMsg("copyInternalOnlineBook", "Loadloaclbook Error", "error message is " + e.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * 把assets中的内置书文件拷贝到书籍的本地路径，文件已存在时跳过
     */
    private static boolean copyOnlineAssetsToSDcard(Context context, OnlineTag bookTag, String assetFile, boolean bookIsHardCover, int drm, String downloadInfo) {
        // Returns true without touching storage when the flag is set; the last argument is the
        // first chapter id, used only to build the target path.
        if (bookIsHardCover) {
            return true;
        }

        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        File file = null;
        boolean copied = false;
        try {
            file = new File(OnlineTagDbHelper.getBookFilePath(bookTag.getBookId(), downloadInfo));
            // An existing file counts as success; copied is set first, so the finally block does
            // not delete it.
            if (file.exists()) {
                copied = true;
                return true;
            }

            // Creates the parent directories if needed; the output stream below creates or
            // truncates the file either way.
            if (FileUtil.ensureDir(file.getParentFile())) {
                file.createNewFile();
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Only drm 0 and 1 are copied. Any other value returns false, and the target file that
            // was already created is removed again.
            if (drm == 0) {
                inputStream = context.getResources().getAssets().open(assetFile);
            } else if (drm == 1) {
                inputStream = context.getResources().getAssets().open(assetFile);
            } else {
                return false;
            }

            // Streams the asset in 20 KB chunks until read returns -1, then flushes before marking
            // the copy as done.
            byte[] buffer = new byte[20480];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            copied = true;
            return true;
        } catch (Exception e) {
            MonitorLogger.log("copyOnlineAssetsToSDcard", e.toString());
            return false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                MonitorLogger.log("copyOnlineAssetsToSDcard Stream close", e.toString());
            }
            // Any path that did not set copied, whether an unsupported drm value or an exception,
            // deletes the empty or partly written target file, so a later run does not take it for
            // a finished copy.
            if (!copied && file != null) {
                file.delete();
            }
        }
    }

}
