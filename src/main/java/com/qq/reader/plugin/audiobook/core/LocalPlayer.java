/*
 * Plays a chapter from a local file through the inherited MediaPlayer. When
 * songInfo.mIsNeedDecrypt is set, prepare first decrypts the whole file with RC4 into the single
 * cache file at Constant.audioDataDir and plays that copy; otherwise it plays the path directly.
 * The state is 0 while marked playing, 1 after pause, 6 after halt and 2 after release. pause and
 * seekTo act only after a successful prepare.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.utils.crypto.Rc4Util;
import com.ixlefen.component.rdm.RDM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalPlayer extends APlayer {

    private final String path;

    public LocalPlayer(Context context, SongInfo songInfo, String path, PlayerListener listener) {
        // Passes type 1 to the base. A null path falls back to the song's own file path.
        super(context, songInfo, listener, 1);
        if (path == null) {
            this.path = songInfo.getFilePath();
        } else {
            this.path = path;
        }
    }

    @Override
    protected long getPosition() {
       if(mediaPlayer!=null){
           return mediaPlayer.getCurrentPosition();
       }
       return 0;
    }
    
    @Override
    protected long getDuration() {
        if(mediaPlayer!=null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }
    
    @Override
    public boolean isPlaying() {
        // Reads only the recorded state, not MediaPlayer.isPlaying(), so it reflects the last of
        // startPlayback, resumePlayback, markPlaying, pause, halt or release.
        return state == 0;
    }

    @Override
    protected void onPlaybackCompleted(MediaPlayer mp) {
        // Event 1 is sent only when the song's error value is zero or more; songInfo is read here
        // without a null check.
        if (songInfo.getErr() >= 0) {
            notifyListener(1, 0, null);
        }
    }

    @Override
    protected void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            setState(1);
        }
    }

    @Override
    protected void halt() {
        if (mediaPlayer != null) {
            // Only records state 6; no MediaPlayer method is called.
            state = 6;
        }
    }

    @Override
    protected void resumePlayback() {
        if (mediaPlayer != null) {
            // Goes through play(), so the saved speed is applied and a playback report is sent,
            // unlike startPlayback.
            play();
            state = 0;
        }
    }

    @Override
    protected boolean prepare() {
        try {
            if (mediaPlayer != null) {
                // reset() returns the player to the idle state, so setDataSource can be called
                // again when the player is reused.
                mediaPlayer.reset();
                // The cache file is deleted and recreated on every prepare, even for songs that
                // need no decryption. If it cannot be created, prepare returns false before the
                // stat report below.
                File f1 = new File(Constant.audioDataDir);
                if (f1.exists()) {
                    f1.delete();
                }
                try {
                    f1.createNewFile();
                } catch (IOException e) {
                    return false;
                }
                if (songInfo.mIsNeedDecrypt) {
                    // If decryption fails, prepare fails instead of playing a partial cache file.
                    if (!decryptToCache(this.path)) {
                        throw new IOException("decryptToCache returned false");
                    }
                    // Plays the decrypted copy, not this.path.
                    mediaPlayer.setDataSource(Constant.audioDataDir);
                } else {
                    mediaPlayer.setDataSource(this.path);
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A synchronous prepare that blocks until the source is ready; any failure leaves
                // prepared false.
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
        }
        // Sent after each attempt that got past creating the cache file, whether or not it
        // succeeded.
        RDM.stat("event_C236", null, context);
        return prepared;
    }

    @Override
    protected void startPlayback() {
        if (mediaPlayer != null) {
            // Starts directly, without the saved speed and without a playback report.
            mediaPlayer.start();
            state = 0;
        }
    }
    
    @Override
    protected void markPlaying() {
        if (mediaPlayer != null) {
            // Sets state 0 without touching the MediaPlayer.
            state = 0;
        }
    }

    @Override
    protected void release() {
        // State 2 is set even when nothing is released. The MediaPlayer is released and nulled
        // whenever one exists.
        state = 2;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing prepared makes later pause and seekTo calls no-ops.
        prepared = false;
        context = null;
    }
    
    /**
     * Decrypts the file at path into Constant.audioDataDir, overwriting it, and returns true only
     * when every chunk was written and flushed. Example: a 120000-byte file is read as chunks of
     * 51200, 51200 and 17600 bytes, and each chunk is decrypted separately with a key generated
     * from the book id and song id.
     */
    public boolean decryptToCache(String path){
        FileInputStream input = null;
        FileOutputStream output = null;
        boolean result = false;
        try {
            byte[] buffer = new byte[1024 * 50];
            input = new FileInputStream(path);
            output = new FileOutputStream(Constant.audioDataDir);
            int recLen = 0;
            // read returns -1 at end of file, which ends the loop.
            while ((recLen = input.read(buffer)) > 0) {
                byte[] dest = Rc4Util.decrypt(buffer, 0, recLen, Rc4Util.generateKey(String.valueOf(songInfo.getBookId()), String.valueOf(songInfo.getId())));
                output.write(dest, 0, dest.length);
            }
            output.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
