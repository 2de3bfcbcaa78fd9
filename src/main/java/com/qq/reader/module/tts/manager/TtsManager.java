package com.qq.reader.module.tts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.tts.listener.TtsStateCallback;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.tts.player.TtsPlayerListener;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceProducer;
import com.qq.reader.wxtts.parse.SentenceUtils;
import com.qq.reader.wxtts.sdk.BookLangType;
import com.xx.reader.ReaderApplication;
import com.xx.reader.api.bean.BookInfo;
import com.xx.reader.api.tts.ITtsService;
import com.xx.reader.api.tts.TtsPlayState;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.ttsplay.XxTtsPlayManager;
import com.ixlefen.readbase.position.ReadPosition;
import com.ixlefen.reader.engine.QTextPosition;
import format.epub.view.TextCursor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reading aloud as the older reading page sees it: the session it started (its start params,
 * the online tag of the book), the page handlers that hear about it, the listeners that may take
 * over a start, and the state callback. The speech of a store book is done by the app's TTS service
 * ({@link XxTtsPlayManager} unless another engine is set); a local text book (no net id) is read
 * aloud here ({@link LocalReading}).
 */
public class TtsManager {

    private static final String TAG = "TtsManager";

    /** getState(): nothing is read aloud. */
    public static final int STATE_IDLE = 0;
    /** getState(): reading aloud. */
    public static final int STATE_PLAYING = 1;
    /** getState(): paused. */
    public static final int STATE_PAUSED = 2;

    private static volatile TtsManager instance;

    private final List<TtsPlayerListener> startListeners = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private ITtsService engine;
    private TtsPlayerListener playListener;
    private TtsStateCallback callback;
    private TtsStartParams startParams;
    private OnlineTag onlineTag;
    private int lastState = STATE_IDLE;
    /** The position last asked for (a start, a jump or the page's read info). */
    private ReadPosition lastPosition = new ReadPosition();
    /** The cursor over the paragraphs of the page now showing the book read aloud. */
    private TextCursor textCursor;
    /** The local book read aloud now, or null. */
    private LocalReading local;

    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    private ITtsService engine() {
        ITtsService e = engine;
        return e != null ? e : XxTtsPlayManager.INSTANCE;
    }

    /** The speech engine to use; null goes back to the app's TTS service. */
    public void setEngine(ITtsService engine) {
        this.engine = engine;
    }

    public void addStartListener(TtsPlayerListener listener) {
        if (listener != null && !startListeners.contains(listener)) {
            startListeners.add(listener);
        }
    }

    /** The listener told first when a start of reading aloud is asked for (null removes it). */
    public void setPlayListener(TtsPlayerListener listener) {
        this.playListener = listener;
    }

    public void setCallback(TtsStateCallback callback) {
        this.callback = callback;
    }

    /** Replaces the page handlers with this one. */
    public void setHandler(Handler handler) {
        handlers.clear();
        addHandler(handler);
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Starts reading aloud with these params. A listener that takes over the start (the page
     * already showing the book) ends it there; otherwise the engine starts on the params' book.
     */
    public void start(TtsStartParams params) {
        if (params == null) {
            return;
        }
        startParams = params;
        if (params.handler != null) {
            addHandler(params.handler);
        }
        if (params.readInfo != null) {
            onlineTag = params.readInfo;
        } else if (params.mark != null) {
            onlineTag = new OnlineTag(String.valueOf(params.mark.getBookId()), "", System.currentTimeMillis());
        }
        TtsPlayerListener first = playListener;
        if (first != null && first.tryStartTts()) {
            notifyState();
            return;
        }
        for (TtsPlayerListener listener : startListeners) {
            if (listener.tryStartTts()) {
                notifyState();
                return;
            }
        }
        long bookId = bookIdOf(params);
        if (bookId <= 0L && params.mark != null && params.mark.getId() != null) {
            startLocal(params.mark, params.currentPage != null ? params.currentPage.getStart() : params.mark.getStartPoint());
            notifyState();
            return;
        }
        com.xx.reader.api.tts.TtsStartParams p = new com.xx.reader.api.tts.TtsStartParams();
        if (bookId > 0L) {
            p.setBookId(bookId);
        }
        p.setType(params.readType);
        endLocal();
        engine().start(ReaderApplication.getApplicationImp(), p);
        notifyState();
    }

    /** The page controller of the page now showing the book read aloud (after the page was made anew). */
    public void attachPageController(ReaderEngine pageController) {
        TtsStartParams params = startParams;
        if (params != null) {
            params.pageController = pageController;
        }
    }

    /** The page showing the book read aloud was made anew: its cursor over the paragraphs. */
    public void setTextCursor(TextCursor textCursor) {
        this.textCursor = textCursor;
    }

    public TtsStartParams getStartParams() {
        return startParams;
    }

    /** What is being read aloud now: the params of the session, or null when nothing plays. */
    public TtsStartParams getPlayingInfo() {
        return isActive() ? startParams : null;
    }

    /**
     * Where reading aloud is now: the engine's position while it has one, else the position last
     * asked for (never null; an empty position before anything was read).
     */
    public ReadPosition getCurrentPosition() {
        LocalReading l = local;
        if (l != null) {
            long offset = l.offset();
            ReadPosition position = new ReadPosition();
            position.setPoint(l.chapter, offset);
            position.setChapterOffset(offset - l.parser.getChapters().get(l.chapter).startOffset);
            return position;
        }
        QTextPosition q = engine() == XxTtsPlayManager.INSTANCE ? XxTtsPlayManager.INSTANCE.getCurrentPosition() : null;
        if (q == null || q.getChapterId() <= 0L) {
            return lastPosition;
        }
        ReadPosition position = new ReadPosition();
        position.setChapterId(q.getChapterId());
        position.setChapterOffset(q.getChapterOffset());
        position.setChapterIndex(chapterIndexOf(q.getChapterId()));
        return position;
    }

    private int chapterIndexOf(long chapterId) {
        TtsStartParams params = startParams;
        if (params != null && params.chapterList != null) {
            for (OnlineChapter chapter : params.chapterList) {
                if (chapter.getChapterId() == chapterId) {
                    return chapter.getIndex();
                }
            }
        }
        return lastPosition.getChapterId() == chapterId ? lastPosition.getChapterIndex() : 0;
    }

    /** The piece of text being read aloud (its offsets in the book), or null while nothing plays. */
    public TtsInputHolder getInputHolder() {
        if (!isActive()) {
            return null;
        }
        LocalReading l = local;
        if (l != null) {
            Sentence s = l.sentence < l.sentences.size() ? l.sentences.get(l.sentence) : null;
            return s == null ? null : new TtsInputHolder(s.getContent(), s.getStartIndex(), s.getStartIndex() + s.getLength());
        }
        QTextPosition q = engine() == XxTtsPlayManager.INSTANCE ? XxTtsPlayManager.INSTANCE.getCurrentPosition() : null;
        if (q == null) {
            return null;
        }
        long offset = q.getAbsoluteOffset();
        return new TtsInputHolder("", offset, offset);
    }

    /** Goes on reading aloud from this position of the book being read. */
    public void playFrom(ReadPosition position) {
        if (position == null) {
            return;
        }
        lastPosition = new ReadPosition(position);
        LocalReading l = local;
        if (l != null) {
            l.seek(position.getPosition());
            l.speak();
            return;
        }
        long bookId = currentBookId();
        if (bookId > 0L) {
            engine().seekTo(bookId, position.getChapterId(), position.getChapterOffset());
        }
        notifyState();
    }

    /** The page's read position of the book changed (a chapter bought, a jump). */
    public void updateReadInfo(ReadPosition position, String bookId) {
        if (position == null) {
            return;
        }
        if (bookId != null && onlineTag != null && !bookId.equals(onlineTag.getId())) {
            return;
        }
        lastPosition = new ReadPosition(position);
    }

    public OnlineTag getOnlineTag() {
        return onlineTag;
    }

    /** The online tag of the book being read aloud, while a session runs. */
    public OnlineTag getCurrentTag() {
        return isActive() ? onlineTag : null;
    }

    public int getState() {
        LocalReading l = local;
        if (l != null) {
            return l.state;
        }
        TtsPlayState state = engine().getPlayState();
        if (state == TtsPlayState.PLAYING) {
            return STATE_PLAYING;
        }
        if (state == TtsPlayState.PAUSED) {
            return STATE_PAUSED;
        }
        return STATE_IDLE;
    }

    /** Tells the callback when the state changed since it was last told. */
    private void notifyState() {
        int state = getState();
        TtsStateCallback cb = callback;
        if (state != lastState) {
            lastState = state;
            if (cb != null) {
                cb.onStateChanged();
            }
        }
    }

    public boolean isPlaying() {
        LocalReading l = local;
        return l != null ? l.state == STATE_PLAYING : engine().isPlaying();
    }

    /** Pauses reading aloud. */
    public void pause() {
        LocalReading l = local;
        if (l == null) {
            engine().pause();
        } else if (l.state == STATE_PLAYING) {
            l.state = STATE_PAUSED;
            l.tts.stop();
        }
        notifyState();
    }

    /** Goes on reading aloud where it was paused. */
    public void resume() {
        LocalReading l = local;
        if (l == null) {
            engine().play();
        } else if (l.state == STATE_PAUSED) {
            l.state = STATE_PLAYING;
            l.speak();
        }
        notifyState();
    }

    /** Ends the session. */
    public void stop() {
        if (local != null) {
            endLocal();
        } else {
            engine().stop();
        }
        notifyState();
    }

    /** A session runs: playing or paused. */
    public boolean isActive() {
        return getState() != STATE_IDLE;
    }

    public boolean isInitialized() {
        return local != null || XxTtsPlayManager.INSTANCE.isInitialized();
    }

    /** Reading aloud can be used: the engine is ready. */
    public boolean isEnabled() {
        return isInitialized();
    }

    private static long bookIdOf(TtsStartParams params) {
        if (params.mark != null && params.mark.getBookId() > 0L) {
            return params.mark.getBookId();
        }
        if (params.readInfo != null) {
            try {
                return Long.parseLong(params.readInfo.getId());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    private long currentBookId() {
        BookInfo info = engine().getBookInfo();
        if (info != null && info.getId() != null) {
            return info.getId();
        }
        return startParams != null ? bookIdOf(startParams) : 0L;
    }

    /** The book is the one read aloud now. */
    public boolean isCurrentBook(QRBook book) {
        return book != null && isActive() && (book.getBookNetId() != 0L ? book.getBookNetId() == currentBookId()
                : isCurrentFile(book.getBookPath()));
    }

    /** The local book file (its path) is the one read aloud now. */
    public boolean isCurrentFile(String path) {
        LocalReading l = local;
        return l != null && l.path.equals(path);
    }

    public boolean isSameBook(QRBook book) {
        return isCurrentBook(book);
    }

    /** The book is the one the session was started on (played or paused). */
    public boolean isBookBound(QRBook book) {
        return book != null && startParams != null && (book.getBookNetId() > 0L
                ? book.getBookNetId() == bookIdOf(startParams) : isCurrentFile(book.getBookPath()));
    }

    /** A store book (net id) or a local text file can be read aloud. */
    public boolean isBookSupported(QRBook book) {
        return book != null && (book.getBookNetId() > 0L || book.getBookPath() != null);
    }

    /** Reports the time listened so far. */
    public void uploadListenTime() {
        if (engine() == XxTtsPlayManager.INSTANCE) {
            XxTtsPlayManager.INSTANCE.reportTtsTime();
        }
    }

    public void log(String event, String message) {
        Logger.i(TAG, event + ": " + message);
    }

    // ---- a local text book read aloud ----

    private void startLocal(Mark mark, long offset) {
        if (local != null) {
            endLocal();
        }
        try {
            local = new LocalReading(ReaderApplication.getApplicationImp(), mark.getId(), mark.getBookName(), offset);
        } catch (IOException e) {
            Logger.e(TAG, "startLocal " + e);
        }
    }

    private void endLocal() {
        LocalReading l = local;
        local = null;
        if (l != null) {
            l.tts.shutdown();
        }
    }

    /**
     * A local text book read aloud: its text in the chapters the reader's parser finds, each chapter
     * cut into sentences by the read-aloud SDK's splitter, spoken one after another by the platform's
     * TextToSpeech from a char offset of the text on. The next chapter follows the last sentence of
     * one; the end of the book ends the session.
     */
    private final class LocalReading extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
        final String path;
        final TxtBookParser parser;
        final String text;
        final TextToSpeech tts;
        final Handler main = new Handler(Looper.getMainLooper());
        /** The sentences of the chapter read, with their offsets in the text. */
        final List<Sentence> sentences = new ArrayList<>();
        int chapter;
        int sentence;
        boolean ready;
        int state = STATE_PLAYING;

        LocalReading(Context context, String path, String name, long offset) throws IOException {
            this.path = path;
            QRTxtBook book = new QRTxtBook(name, path, "", BookFileUtils.detectEncoding(path), "", 0L);
            parser = new TxtBookParser(book);
            if (!parser.open()) {
                throw new IOException("cannot read " + path);
            }
            // the text as the parser counts it: its lines, each with one line break
            StringBuilder all = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), book.getCharsetName()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    all.append(line).append('\n');
                }
            }
            text = all.toString();
            seek(offset);
            tts = new TextToSpeech(context, this);
            tts.setOnUtteranceProgressListener(this);
        }

        /** Goes to the sentence that holds this char offset of the text. */
        void seek(long offset) {
            split(parser.findChapterIndex(offset));
            while (sentence + 1 < sentences.size() && sentences.get(sentence + 1).getStartIndex() <= offset) {
                sentence++;
            }
        }

        void split(int index) {
            chapter = index;
            sentence = 0;
            sentences.clear();
            List<TxtBookParser.Chapter> chapters = parser.getChapters();
            int start = (int) Math.min(chapters.get(index).startOffset, text.length());
            int end = index + 1 < chapters.size() ? (int) Math.min(chapters.get(index + 1).startOffset, text.length()) : text.length();
            SentenceUtils.splitSentences(text.substring(start, end), 0, start, BookLangType.defaultLangType, path,
                    String.valueOf(index), new SentenceProducer.SentenceSplitListener() {
                        @Override
                        public void onSplit(List<Sentence> list) {
                            sentences.addAll(list);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onFail(String err) {
                        }
                    });
        }

        /** Where reading aloud is: the start of the sentence spoken (of the chapter, past its end). */
        long offset() {
            return sentence < sentences.size() ? sentences.get(sentence).getStartIndex() : parser.getChapters().get(chapter).startOffset;
        }

        /** Speaks the current sentence, the next chapter's first past a chapter's end. */
        void speak() {
            while (sentence >= sentences.size()) {
                if (chapter + 1 >= parser.getChapters().size()) {
                    endLocal();
                    notifyState();
                    return;
                }
                split(chapter + 1);
            }
            if (ready && state == STATE_PLAYING) {
                Sentence s = sentences.get(sentence);
                tts.setSpeechRate(XxTtsPlayManager.INSTANCE.getPlaySpeed());
                tts.speak(s.getContent(), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(s.getStartIndex()));
            }
        }

        @Override
        public void onInit(int status) {
            // posted: an engine that fails at once tells it from within the constructor
            main.post(() -> {
                if (local != this) {
                    return;
                }
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    speak();
                } else {
                    endLocal();
                    notifyState();
                }
            });
        }

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            main.post(() -> {
                if (local == this && state == STATE_PLAYING && sentence < sentences.size()
                        && utteranceId.equals(String.valueOf(sentences.get(sentence).getStartIndex()))) {
                    sentence++;
                    speak();
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            main.post(() -> {
                if (local == this) {
                    endLocal();
                    notifyState();
                }
            });
        }
    }
}
