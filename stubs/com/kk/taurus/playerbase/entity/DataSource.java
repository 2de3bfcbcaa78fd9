// Stand-in for PlayerBase (com.kk.taurus.playerbase): an audio/video player that hands on to android.media.MediaPlayer.
package com.kk.taurus.playerbase.entity;

import java.io.Serializable;

public class DataSource implements Serializable {
    private String data;

    public DataSource() { }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
