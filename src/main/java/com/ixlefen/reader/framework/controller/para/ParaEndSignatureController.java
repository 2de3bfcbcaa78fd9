/*
 * Caches paragraph-end signatures per book, chapter and paragraph, fetched through
 * IParaEndSignatureManager, and binds them to rendered pages for drawing. loadChapter clears the
 * chapter's cached entries and requests fresh ones. The success callback fills both maps and asks
 * the refresh listener to redraw. bindSignatures then looks up each paragraph-ending line of a
 * page, records that line's position on the signature and passes the list to the manager.
 * drawSignatures paints a page's list only when the page reports isLastPage.
 */
package com.ixlefen.reader.framework.controller.para;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.ParaItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParaEndSignatureController implements IParaEndSignature.Operator {

    private final IParaEndSignatureManager manager;
    private final IParaEndSignature.SignatureRefresh refreshListener;
    /**
     * Flat lookup keyed by signatureKey, e.g. book b, chapter 12, paragraph 3 gives b-12-3;
     * getSignature and bindSignatures read from it.
     */
    private final Map<String, ParaEndSignature> signatureMap;
    /**
     * Signatures grouped per chapter under chapterKey, e.g. b_12; CopyOnWriteArrayList lets the
     * callback add elements while other threads iterate a list.
     */
    private final Map<String, List<ParaEndSignature>> qChapterParaEndSignatureMap;
    /**
     * Open book; results returned for any other book id are logged but not cached.
     */
    private final YWReadBookInfo bookInfo;

    public ParaEndSignatureController(IParaEndSignatureManager manager, IParaEndSignature.SignatureRefresh refreshListener, YWReadBookInfo bookInfo) {
        this.manager = manager;
        this.refreshListener = refreshListener;
        this.bookInfo = bookInfo;
        this.signatureMap = new ConcurrentHashMap<>();
        this.qChapterParaEndSignatureMap = new ConcurrentHashMap<>();
    }

    private String chapterKey(String bookId, long chapterId) {
        return bookId + "_" + chapterId;
    }

    private String signatureKey(String bookId, long chapterId, String paraIndex) {
        // Passing an empty paraIndex yields the prefix b-12-, which removeChapterSignatures uses
        // to match every paragraph of a chapter.
        return bookId + "-" + chapterId + "-" + paraIndex;
    }

    @Override
    public ParaEndSignature getSignature(String key, long chapterId, int paraIndex) {
        String signatureKey = signatureKey(key, chapterId, String.valueOf(paraIndex));
        return signatureMap.get(signatureKey);
    }

    @Override
    public void loadChapter(String bookId, long chapterId) {
        String cId = chapterKey(bookId, chapterId);
        List<ParaEndSignature> signatureListOld = qChapterParaEndSignatureMap.get(cId);
        if (signatureListOld != null && signatureListOld.size() > 0) {
            qChapterParaEndSignatureMap.remove(cId);
        }
        // The chapter list is dropped above and again inside this call, so the request below
        // starts from an empty cache for this chapter.
        removeChapterSignatures(bookId, chapterId);
        // The request may complete later on another thread, which is why both maps are concurrent.
        manager.requestSignatures(bookId, chapterId, new IParaEndSignatureManager.Callback() {
            @Override
            public void onRequestFailed(String bookId, long chapterId, String msg, int code) {
                Logger.debug("ParaEndController", "request ParaEndSignature onFail  bid=" + bookId + " cid=" + chapterId);
            }

            @Override
            public void onRequestSuccess(String bookId, long chapterId, List<ParaEndSignature> signatures) {
                if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getBookId()) && bookInfo.getBookId().equals(bookId)) { // 返回时是当前书籍
                    Logger.debug("ParaEndController", "onSuccess  bid=" + bookId + " cid=" + chapterId + " signatures=" + (signatures != null ? String.valueOf(signatures.size()) : " signatures=null"));
                    boolean needRefresh = false;
                    if (signatures != null) {
                        for (ParaEndSignature signature : signatures) {
                            // Each signature is grouped under its own book and chapter ids, which
                            // may differ from the ones requested.
                            String cId = chapterKey(signature.getKey(), signature.getChapterId());
                            List<ParaEndSignature> signatureList = qChapterParaEndSignatureMap.get(cId);
                            if (signatureList == null) {
                                signatureList = new CopyOnWriteArrayList<>();
                                qChapterParaEndSignatureMap.put(cId, signatureList);
                            }
                            signatureList.add(signature);
                            signatureMap.put(signatureKey(signature.getKey(), signature.getChapterId(), String.valueOf(signature.getParaIndex())), signature);
                            // Any non-empty result triggers one refresh after the loop; an empty
                            // or null list leaves the pages untouched.
                            needRefresh = true;
                        }
                    }
                    if (needRefresh) {
                        Logger.debug("ParaEndController", "before update " + signatures.size() + " bid=" + bookId + " cid=" + chapterId);
                        if (refreshListener != null) {
                            refreshListener.refresh(bookId, chapterId, true);
                        }
                    } else {
                        Logger.debug("ParaEndController", "after not need update " + (signatures != null ? String.valueOf(signatures.size()) : "signatures is null") + " bid=" + bookId + " cid=" + chapterId);
                    }
                }
                if (signatures != null) {
                    Logger.debug("ParaEndController", "request ParaEndSignature success " + signatures.size() + " bid=" + bookId + " cid=" + chapterId);
                }
            }
        });
    }

    @Override
    public void drawSignatures(Canvas canvas, ReadPageInfo pageInfo) {
        // Other pages draw nothing here, even if signatures were bound to them.
        if (pageInfo.isLastPage()) {
            manager.drawSignatures(canvas, pageInfo.getParaEndSignatures());
        }
    }

    @Override
    public void removeChapter(String key, long chapterId) {
        removeChapterSignatures(key, chapterId);
    }

    @Override
    @NonNull
    public List<ParaEndSignature> bindSignatures(List<ReadPageInfo<?>> pages, ReadPageInfo currPageInfo, boolean hasUpdate) {
        boolean lastPage = currPageInfo.isLastPage();
        List<ParaEndSignature> signatures = new ArrayList<>();
        // A last page with no update reuses the list it already holds; any other page, or an
        // update, rebuilds the list from its lines.
        if (!lastPage || hasUpdate) {
            String bookId = currPageInfo.getBookInfo().getBookId();
            long chapterId = currPageInfo.getChapterId();
            ArrayList<ReadLineInfo> lines = currPageInfo.getLines();
            if (lines != null) {
                for (int i = 0; i < lines.size(); i++) {
                    ReadLineInfo line = lines.get(i);
                    boolean isParaEnd = line.isParaEnd();
                    if (isParaEnd) {
                        ParaItem paraItem = line.getParaItem();
                        if (paraItem != null) {
                            // The paragraph number must match the paraIndex used when caching, so
                            // a line ending paragraph 3 of chapter 12 looks up b-12-3.
                            String signatureKey = signatureKey(bookId, chapterId, String.valueOf(paraItem.getParaNo()));
                            ParaEndSignature signature = signatureMap.get(signatureKey);
                            if (signature != null) {
                                signatures.add(signature);
                                // The signature object is shared through signatureMap, so these
                                // positions are overwritten each time a page with that paragraph
                                // end is bound.
                                Rect rect = line.getPosItem().getRect();
                                signature.setStartPadding(rect.right); // 将段落尾部行的位置记录在signature上，用于绘制
                                // Together the paddings hold the (right, top) corner of the
                                // closing line's rect, e.g. a rect with right 640 and top 900
                                // gives 640 and 900.
                                signature.setEndPadding(rect.top);
                                signature.setLastLine(line);
                            }
                        }
                    }
                }
                // Called whenever the page has lines, even with an empty list.
                manager.attachSignatures(pages, currPageInfo, signatures);
            }
            Logger.debug("ParaEndController", "bind ParaEndSignature " + signatures.size() + " " + currPageInfo);
        } else {  // 是最后一页且无更新
            return currPageInfo.getParaEndSignatures();
        }
        // A page with no lines returns an empty list and the manager is not called.
        return signatures;
    }

    public void removeChapterSignatures(String bookId, long chapterId) {
        Logger.debug("ParaEndController", "removeCurrChapterParaEndSignature bid=" + bookId + " cid=" + chapterId);
        synchronized (signatureMap) {
            Iterator<Map.Entry<String, ParaEndSignature>> iterator = signatureMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ParaEndSignature> entry = iterator.next();
                String signatureKey = entry.getKey();
                // The trailing dash in the prefix keeps chapter 12 from matching chapter 123:
                // b-12- matches b-12-3 but not b-123-3.
                if (signatureKey.startsWith(signatureKey(bookId, chapterId, ""))) {
                    iterator.remove();
                }
            }
        }
        // The grouped list is removed after the flat entries, so both caches are cleared for the
        // chapter.
        qChapterParaEndSignatureMap.remove(chapterKey(bookId, chapterId));
    }

}
