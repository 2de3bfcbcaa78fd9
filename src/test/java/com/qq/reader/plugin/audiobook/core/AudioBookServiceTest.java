/*
 * Plays two chapters of book 9001 through AudioBookService, bound by an AudioPlayerClient: chapter
 * 1 from a downloaded file and chapter 2 from its URL. Each source is registered with
 * ShadowMediaPlayer along with a duration. The test binds, plays, reads duration and position,
 * seeks, pauses by a media key, moves to the next chapter and stops. After each step it runs the
 * service's work looper and the main looper so queued work runs. The observed state is 0 after
 * play and next, 1 after pause, and 3 after stop.
 */
package com.qq.reader.plugin.audiobook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.qq.reader.plugin.audiobook.model.MusicChapter;
import com.xx.reader.bookshelf.db.OnlineTagHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The older audio-book service plays a book's chapters through its client: a downloaded chapter
 * from its local file, the next one from its address; pause from a media key, seek, next chapter,
 * position, and the reading page's stop.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookServiceTest {

    /**
     * Builds a SongInfo for one chapter with a MusicChapter attached, named from the chapter id;
     * for example, id 1 gives 第1集.
     */
    private static SongInfo song(long bookId, long chapterId, String path) {
        SongInfo song = new SongInfo();
        song.setBookId(bookId);
        song.setId(chapterId);
        song.setFilePath(path);
        MusicChapter chapter = new MusicChapter();
        chapter.setChapterId(chapterId);
        chapter.setChapterName("第" + chapterId + "集");
        song.relatedChapter = chapter;
        return song;
    }

    @Test
    public void playsLocalChapterThroughClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // chapter 1 is downloaded: a local file
        String localPath = OnlineTagHandle.getDownloadedPath("9001", 1L);
        File local = new File(localPath);
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // ShadowMediaPlayer needs media info for each data source it will be handed; the local
        // file gets a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // chapter 2 is not: it plays from its address
        String url = "http://127.0.0.1/audio/9001/2.mp3";
        // The URL for chapter 2 gets 45000 ms, which is the duration checked after next.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(45000, 0));

        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        // Registers the created service's binder for bindService, so the client's bind connects to
        // this exact instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        final AudioPlayerClient.PlayerService[] connected = new AudioPlayerClient.PlayerService[1];
        AudioPlayerClient client = new AudioPlayerClient(app, new AudioPlayerClient.OnServiceListener() {
            @Override
            public void onServiceConnected(AudioPlayerClient.PlayerService s) {
                connected[0] = s;
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        assertTrue(client.bind());
        // Running the main looper delivers the connection callback; the same service must then be
        // seen by the callback, the client's static field, and the holder.
        ShadowLooper.idleMainLooper();
        assertSame(service, connected[0]);
        assertSame(service, AudioPlayerClient.service);
        assertSame(service, AudioBookServiceHolder.sService);

        List<SongInfo> songs = new ArrayList<>();
        songs.add(song(9001, 1, "http://127.0.0.1/audio/9001/1.mp3"));
        songs.add(song(9001, 2, url));
        // Chapter 1 is given an http path, yet the expected duration of 60000 ms matches the
        // downloaded file, so the local copy is what gets played.
        AudioPlayerClient.service.play(songs, 0);
        shadowOf(service.getWorkLooper()).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AudioPlayerClient.service.getState());
        assertSame(songs.get(0), AudioBookPlayer.playingInfo);
        assertEquals(60000L, AudioPlayerClient.service.getDuration());
        assertTrue(service.isForeground());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Advancing the clock by 5 seconds must move the position to at least 5000 and under 6000
        // ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        long position = AudioPlayerClient.service.getPosition();
        assertTrue("position " + position, position >= 5000 && position < 6000);

        // The seek shows in the position only after the work looper runs; it must then read at
        // least 30000 and under 31000 ms.
        AudioPlayerClient.service.seekTo(30000);
        shadowOf(service.getWorkLooper()).idle();
        position = AudioPlayerClient.service.getPosition();
        assertTrue("position " + position, position >= 30000 && position < 31000);

        // a media key's pause reaches the service through the command broadcast
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // The receiver is called directly with a pause key-down event. The main looper, the work
        // looper and the main looper again are then run to carry the command through to the
        // service.
        new MediaButtonIntentReceiver().onReceive(app, key);
        ShadowLooper.idleMainLooper();
        shadowOf(service.getWorkLooper()).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AudioPlayerClient.service.getState());
        // After the pause, the service must no longer be running in the foreground.
        assertTrue(!service.isForeground());

        // next chapter: the one that is not downloaded
        AudioPlayerClient.service.next();
        shadowOf(service.getWorkLooper()).idle();
        assertEquals(0, AudioPlayerClient.service.getState());
        assertSame(songs.get(1), AudioBookPlayer.playingInfo);
        assertEquals(45000L, AudioPlayerClient.service.getDuration());

        // the reading page stops it before reading aloud
        AudioBookPlayer.stop(app);
        ShadowLooper.idleMainLooper();
        shadowOf(service.getWorkLooper()).idle();
        assertNull(AudioBookPlayer.playingInfo);
        assertEquals(3, AudioPlayerClient.service.getState());
        client.unbind();
    }
}
