/*
 * Plays recording 7001 through QRAudioActivity against an AudioBookService that Robolectric
 * creates and binds under its component name. A media info provider on ShadowMediaPlayer logs
 * every data source the player opens. The episode first plays from its server address; it is then
 * downloaded and played again from the catalogue, where the saved file must be the second source.
 * Taps are spaced just over a second apart, and playback is awaited by idling both the service's
 * work looper and the main looper.
 */
package com.qq.reader.audio.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixlefen.networking.http.ServerSetting;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioBookService;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.OnlineTagHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import server.StandIn;

/**
 * The audio player on a recording of the servers' stand-in: its first episode streams from the address the
 * server authorises; the download button saves that episode, and played again from the catalogue it plays
 * from the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class QRAudioActivityEpisodeTest {

    @Test
    public void playsAnEpisodeFromTheServerThenFromItsDownloadedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Each source opened gets a 60000 ms duration with no preparation delay. The list is
        // copy-on-write because the service's work looper adds to it while the test reads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        // Registering this instance's binder makes the screen's bindService reach this service
        // rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7001");
            ActivityController<QRAudioActivity> controller = Robolectric.buildActivity(QRAudioActivity.class, intent).setup();
            QRAudioActivity screen = controller.get();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            // Waits until the server's episode data has reached the screen before any tap.
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            assertEquals("林声", ((TextView) screen.findViewById(R.id.tv_audio_announcer)).getText().toString());

            tap(screen, R.id.iv_play_btn);
            awaitPlaying(service, screen);
            String address = ServerSetting.rewrite("https://server.platform.example/audio/file/7001/1.wav");
            // So far only one source may have been opened: the rewritten server address of episode
            // 1.
            assertEquals(List.of(DataSource.toDataSource(address)), played);

            // getDownloadedPath("7001", 1) is where episode 1's download is expected. Its bytes
            // must match the server data file for that episode.
            File saved = new File(OnlineTagHandle.getDownloadedPath("7001", 1));
            byte[] episode = Files.readAllBytes(new File("stubs/server/data/audio/file/7001/1.wav").toPath());
            tap(screen, R.id.ph_download_btn);
            // Polls until the saved file equals the episode bytes. A read that fails while the
            // file does not exist yet counts as not done.
            StandIn.await(() -> {
                try {
                    return Arrays.equals(episode, Files.readAllBytes(saved.toPath()));
                } catch (IOException e) {
                    return false;
                }
            });
            assertArrayEquals(episode, Files.readAllBytes(saved.toPath()));

            tap(screen, R.id.ph_catalog_btn);
            ShadowLooper.idleMainLooper();
            // The catalogue is the ChapterListDialog found among the screen's fragments once the
            // looper has idled.
            DialogFragment catalog = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ChapterListDialog).findFirst().get();
            ListView rows = catalog.getView().findViewById(R.id.lv_chapters);
            // Tapping the first row plays episode 1 again. A second source must open, and it must
            // be the saved file's path rather than the address.
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            StandIn.await(() -> played.size() == 2);
            awaitPlaying(service, screen);
            assertEquals(DataSource.toDataSource(saved.getPath()), played.get(1));
            assertEquals(1L, AudioBookPlayer.playingInfo.getChapterId());

            // Stopping playback and draining both loopers before the screen is destroyed leaves no
            // queued work behind the test.
            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
            controller.pause().stop().destroy();
        }
    }

    /** Taps a control of the screen, which drops a tap within a second of the one before. */
    private static void tap(QRAudioActivity screen, int id) throws InterruptedException {
        Thread.sleep(1100);
        screen.findViewById(id).performClick();
    }

    /**
     * Each poll drains the service's work looper and runs main-looper tasks up to one second
     * ahead. It then requires service state 0 and a selected play button.
     */
    private static void awaitPlaying(AudioBookService service, QRAudioActivity screen) throws InterruptedException {
        StandIn.await(() -> {
            shadowOf(service.getWorkLooper()).idle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return service.getState() == 0 && screen.findViewById(R.id.iv_play_btn).isSelected();
        });
    }
}
