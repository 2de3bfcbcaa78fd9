/*
 * Holds the playback data for one video (stream path, first-frame image path, id, mode and jump
 * type) and hands it to the player through the IVideoInfo getters; the fields are set only in the
 * constructors, so an instance does not change once it is built.
 */
package com.qq.reader.view.videoplayer.commondata;

public class VideoInfo implements IVideoInfo {
    private String framepath;
    private String id;
    private String path;
    private int mode;
    private int jumptype = 1;



    public VideoInfo(String path, String framepath, String id, int jumptype /* unused */, int mode) {
        this.path = path;
        this.framepath = framepath;
        this.id = id;
        this.mode = mode;
    }

    /**
     * This constructor leaves id null, so getVideoId returns null for objects built this way.
     */
    public VideoInfo(String path, String framepath, int jumptype, int mode) {

        this.path = path;
        this.framepath = framepath;
        this.mode = mode;
        this.jumptype = jumptype;
    }

    @Override
    public String getFirstFramePath() {
        return framepath;
    }

    public int getJumptype() {
        return jumptype;
    }

    @Override
    public String getVideoId() {
        return id;
    }

    @Override
    public int getVideoMode() {
        return mode;
    }

    @Override
    public String getVideoPath() {

        return path;
    }
}
