/*
 * Declares a callback for when an audio chapter task completes.
 */
package com.qq.reader.cservice.download.chapter;

/**
 * 章节任务完成
 */
public interface AudioChapterFinishListener{

    void onAudioChapterFinish();
}
