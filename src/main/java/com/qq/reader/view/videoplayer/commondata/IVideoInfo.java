package com.qq.reader.view.videoplayer.commondata;

/**
 * What a video player needs of a video: its source, first frame, id and play mode.
 */
public interface IVideoInfo {

    String getVideoPath();

    String getFirstFramePath();

    String getVideoId();

    int getVideoMode();
}
