/*
 * Starts a background download of a chapter's audio once its sentences are split, unless the cache
 * file already exists. onSplit marks the first sentence ready and hands its URL to the shared
 * PreloadManager's download manager, keyed by book and chapter, using outputFile's path as the
 * target directory and the chapter's preload name. A split failure is reported as a failed
 * preload.
 */
package com.qq.reader.wxtts.request;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceProducer;
import com.qq.reader.wxtts.util.LongVoicePathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

    class PreloadSentenceSplitListener implements SentenceProducer.SentenceSplitListener {
        PreloadSentenceSplitListener(String bookId, String chapterId, int scene, PreloadManager preloadManager, java.io.File file, File cacheFile ) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.reportScene = scene;
            this.manager = preloadManager;
            this.outputFile = file;
            this.cacheFile = cacheFile;
        }

        String bookId;
        String chapterId;
        int reportScene;
        PreloadManager manager;
        File outputFile;
        File cacheFile;

        @Override
        public void onSplit(List<Sentence> sentenceList) {
            // 句子集合
            if (sentenceList != null && sentenceList.size() > 0) {
                // Only the first sentence's URL is used; a null or empty list does nothing.
                Sentence sentence = sentenceList.get(0);
                sentence.setReady(true);
                String downloadUrl = sentence.getAudioUrl();
                // Checked after setReady, so the first sentence is marked ready even when no
                // download starts.
                if (cacheFile.exists()) {
                    return;
                }

                TLog.info("onSplit start preload mp3 bookId=" + bookId + " chapterId=" + chapterId);
                // A new header map on each call, because download adds a range header to the map
                // it receives.
                manager.downloadManager.download(manager
                                .buildUniqueId(bookId, chapterId),
                        reportScene, downloadUrl, new HashMap<String, String>(), outputFile.getAbsolutePath(), LongVoicePathUtil.preloadFileName(bookId, chapterId));
            }
        }

        @Override
        public void onComplete() {
            TLog.info("onSplitEnd start preload mp3 bookId=" + bookId + " chapterId=" + chapterId);
        }

        @Override
        public void onFail(String msg) {
            // Counted under the same event that a finished download reports as a success.
            if (TtsLogReport.getInstance().isEnable()) {
                TtsLogReport.getInstance().report(RdmEvent.multiSpeakerPreloadCountEvent, "split", 0, TtsLogReport.paramsBuilder().setScene(reportScene).build(), false, 10);
            }
            TLog.error("start preload long audio load audio info fail " + msg);
        }
    }
