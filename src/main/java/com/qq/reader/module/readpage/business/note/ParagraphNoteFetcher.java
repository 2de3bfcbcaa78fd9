package com.qq.reader.module.readpage.business.note;

import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.readertask.protocol.ParagraphNoteContentTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.readengine.model.NoteStyle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the public paragraph notes that the reader's note layer shows, through the paragraph comment
 * content protocol ({@link ParagraphNoteContentTask}): a chapter's notes by its content id, or the book's
 * notes, a number of pages (batches) each. A page answers the notes as "notelist" (paragraph comments) and,
 * on the first page, the chapter's note styles as "styles" (style id and underline colour). The listener is
 * called on the network thread.
 */
public class ParagraphNoteFetcher {

    /** Hears one fetch: the notes and styles of the chapter, or that it failed. */
    public interface FetchListener {

        void onFetched(List<ParagraphNote> paragraphNotes, int chapterId, List<NoteStyle> styles);

        void onFetchFailed(int chapterId);
    }

    private static final String TAG = "ParagraphNoteFetcher";

    /** The content type of the notes of a whole book. */
    public static final int TYPE_BOOK = 0;

    /**
     * Fetches the notes of one chapter (ccid is its content id), count pages of them; resourceType is the
     * kind of resource the chapter is (1 an online chapter).
     */
    public void fetchChapterNotes(long bookId, int chapterId, long ccid, int count, int resourceType,
                                  FetchListener listener) {
        fetch(bookId, chapterId, ccid, resourceType, 1, Math.max(1, count), Integer.MAX_VALUE,
                new ArrayList<ParagraphNote>(), new ArrayList<NoteStyle>(), listener);
    }

    /**
     * Fetches the notes of the whole book, count pages of them, from the chapter noteChapterId on; notes of
     * chapters beyond the book's chapterCount are left out.
     */
    public void fetchBookNotes(long bookId, int chapterCount, int count, int noteChapterId, FetchListener listener) {
        fetch(bookId, noteChapterId, noteChapterId, TYPE_BOOK, 1, Math.max(1, count), chapterCount,
                new ArrayList<ParagraphNote>(), new ArrayList<NoteStyle>(), listener);
    }

    private void fetch(final long bookId, final int chapterId, final long id, final int type, final int page,
                       final int pages, final int chapterCount, final List<ParagraphNote> notes,
                       final List<NoteStyle> styles, final FetchListener listener) {
        ParagraphNoteContentTask task = new ParagraphNoteContentTask(id, type, bookId, page, new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                boolean more;
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray list = json.optJSONArray("notelist");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject o = list.optJSONObject(i);
                            if (o == null) {
                                continue;
                            }
                            ParagraphNote note = new ParagraphNote(chapterId, o);
                            if (note.startCid <= chapterCount) {
                                notes.add(note);
                            }
                        }
                    }
                    if (page == 1) {
                        JSONArray s = json.optJSONArray("styles");
                        if (s != null) {
                            for (int i = 0; i < s.length(); i++) {
                                JSONObject o = s.optJSONObject(i);
                                if (o != null) {
                                    styles.add(new NoteStyle(o.optString("styleId"), o.optString("color")));
                                }
                            }
                        }
                    }
                    more = page < pages && list != null && list.length() > 0;
                } catch (Exception e) {
                    Logger.e(TAG, "fetch " + bookId + "/" + chapterId + ": " + e);
                    if (listener != null) {
                        listener.onFetchFailed(chapterId);
                    }
                    return;
                }
                if (more) {
                    fetch(bookId, chapterId, id, type, page + 1, pages, chapterCount, notes, styles, listener);
                } else if (listener != null) {
                    listener.onFetched(notes, chapterId, styles);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.w(TAG, "fetch " + bookId + "/" + chapterId + " failed: " + e);
                if (listener != null) {
                    listener.onFetchFailed(chapterId);
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
