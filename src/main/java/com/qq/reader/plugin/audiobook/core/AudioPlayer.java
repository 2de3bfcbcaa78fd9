/*
 * Keeps at most one APlayer and forwards playback calls to it. With no player it answers 0, state
 * 3 or false. load picks the player: a LocalPlayer when a downloaded copy of the chapter exists on
 * disk, otherwise an OnlinePlayer on the song's own file path. It then prepares that player
 * synchronously.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;

import com.xx.reader.bookshelf.db.OnlineTagHandle;

import java.io.File;

public class AudioPlayer {
    
    private final PlayerListener listener;
    private APlayer player = null;
    
    public AudioPlayer(PlayerListener listener) {
        this.listener = listener;
    }
    
    /**
     * Unlike release(), this clears the field, so later getters fall back to their defaults.
     */
    public void releasePlayer(){
        if(player != null){
            player.release();
            player = null;
        }
    }
    
    public long getPosition(){
        if(player!=null){
            return player.getPosition();
        }
        return 0;
    }
    
    public long getDuration(){
        if(player!=null){
            return player.getDuration();
        }
        return 0;
    }
    
    public int getState(){
       if(player!=null){
           return player.currentState();
       }
       // 3 matches the initial state of a freshly built APlayer.
       return 3;
    }
    
    /**
     * Returns the result of prepare() after releasing the previous player. Any exception, for
     * example from a null song or chapter or a failing constructor, is printed and turns into
     * false.
     */
    public boolean load(Context context, SongInfo song, int layerType) {
        try {
            if (player != null) {
                player.release();
            }
            boolean prepared = false;
            String onlineTagFile = OnlineTagHandle.getDownloadedPath(String.valueOf(song.getBookId()), song.relatedChapter.getChapterId());
            // Example: a recorded path whose file no longer exists falls back to an OnlinePlayer,
            // the same as when no path is recorded.
            if (onlineTagFile != null) {
                File f = new File(onlineTagFile);
                if (!f.exists()) {
                    player = new OnlinePlayer(context, song, song.getFilePath(), listener);
                } else {
                    player = new LocalPlayer(context, song, onlineTagFile, listener);
                }
            } else {
                player = new OnlinePlayer(context, song, song.getFilePath(), listener);
            }
            prepared = player.prepare();
            return prepared;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public boolean isOnlinePlayer(){
        return player instanceof OnlinePlayer;
    }
    
    public boolean isPlaying(){
        if(player!=null){
            return player.isPlaying();
        }
        return false;
    }
    
    public void pause(){
        if(player!=null){
            player.pause();
        }
    }
    
    public void halt() {
        if(player!=null){
            player.halt();
        }
    }

    public void resumePlayback() {
        if(player!=null){
            player.resumePlayback();
        }
    }

    public void startPlayback() {
        if(player!=null){
            player.startPlayback();
        }
    }

    public void seekTo(int positionMs) {
        if(player!=null){
            player.seekTo(positionMs);
        }
    }

    /** The playback speed (1.0 is normal); only where the platform can change it (API 23 and above). */
    public void applySpeed(float speed) {
        if(player!=null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            player.applySpeed(speed);
        }
    }

    public void setVolume(float fvol) {
        if(player!=null){
            player.setVolume(fvol);
        }
    }

    public void markPlaying() {
        if(player!=null){
            player.markPlaying();
        }
    }

    /**
     * Releases the player but keeps the reference, so isOnlinePlayer and the forwarding calls
     * still reach the released player.
     */
    public void release() {
        if(player!=null){
            player.release();
        }
    }
}
