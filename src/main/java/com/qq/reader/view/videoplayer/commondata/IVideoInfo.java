package com.qq.reader.view.videoplayer.commondata;

/** What the video player needs of a video: its file or URL, first frame, id and play mode. */
public interface IVideoInfo {
    String getFirstFramePath();

    int getJumptype();

    String getVideoId();

    int getVideoMode();

    String getVideoPath();
}
