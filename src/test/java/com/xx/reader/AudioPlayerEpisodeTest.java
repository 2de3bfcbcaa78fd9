/*
 * Both tests start from the launcher and reach the player through the search flow in
 * openFromSearch. The audio service is built by Robolectric and bound by hand, so the screen gets
 * its binder. ShadowMediaPlayer's info provider answers every source with a 60-second track and,
 * in the first test, also records which sources were prepared. Progress is driven by polls that
 * idle the service's work looper and advance the main looper a second at a time. Each test stops
 * playback and drains both loopers at its end.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixlefen.networking.http.ServerSetting;
import com.qq.reader.audio.player.ChapterListDialog;
import com.qq.reader.audio.player.QRAudioActivity;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioBookService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.StandIn;

/**
 * The audio player on the stand-in's recording 7001, reached as a user reaches it: the shelf's search, the hot word
 * 海, the result 雾港夜话 (its qurl book/audiodetail opens the player): the second episode chosen from the catalogue
 * plays from the address its authorisation gives.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerEpisodeTest {

    /** Launcher → the shelf's search → hot word 海 → the result 雾港夜话 → the player. */
    static QRAudioActivity openFromSearch() throws Exception {
        Activity main = StartTest.startLauncher();
        main.findViewById(R.id.bookshelf_search).performClick();
        Activity search = Robolectric.buildActivity(CommonPageFrameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText appends its matches to the list, so the search is repeated until the
        // hot word's view has appeared.
        StandIn.await(() -> { search.findViewById(R.id.flow_keyword_recommend).findViewsWithText(found, "海", View.FIND_VIEWS_WITH_TEXT); return !found.isEmpty(); });
        found.get(0).performClick();
        View list = search.findViewById(R.id.list_layout);
        // The list is cleared so that the next search starts empty instead of still holding the 海
        // view.
        found.clear();
        StandIn.await(() -> { list.findViewsWithText(found, "雾港夜话", View.FIND_VIEWS_WITH_TEXT); return !found.isEmpty(); });
        View row = found.get(0);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        // The player is built from the intent that the result's click started.
        return Robolectric.buildActivity(QRAudioActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    @Test
    public void catalogueSecondEpisodePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A copy-on-write list keeps the test thread's reads consistent with additions made
        // wherever the player is prepared.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // 60000 is the track duration in milliseconds and 0 the preparation delay, so
            // preparing completes at once.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The service is created directly and its binder is registered for the component, so the
        // screen's bind receives this instance's binder.
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            QRAudioActivity screen = openFromSearch();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            // The catalogue is opened only after the first episode's label shows that the player's
            // data has loaded.
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            Thread.sleep(1100); // the screen drops a tap within a second of the one before
            screen.findViewById(R.id.ph_catalog_btn).performClick();
            // Idling completes the fragment transaction for the catalogue dialog before it is
            // looked up.
            ShadowLooper.idleMainLooper();
            DialogFragment catalog = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ChapterListDialog).findFirst().get();
            ListView rows = catalog.getView().findViewById(R.id.lv_chapters);
            // Position 1 is the second episode; the view passed in is the row at that position.
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            StandIn.await(() -> {
                shadowOf(service.getWorkLooper()).idle();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return service.getState() == 0 && screen.findViewById(R.id.iv_play_btn).isSelected();
            });
            // The expected address goes through the same rewrite as the app's requests, so it
            // matches whatever host the rewrite yields.
            String address = ServerSetting.rewrite("https://server.platform.example/audio/file/7001/2.wav");
            // Exactly one source shows that nothing, the first episode included, was prepared
            // before the chosen episode.
            assertEquals(List.of(DataSource.toDataSource(address)), played);
            assertEquals(2L, AudioBookPlayer.playingInfo.getChapterId());
            StandIn.await(() -> "第2集 灯塔".contentEquals(chapter.getText()));
            assertEquals("第2集 灯塔", chapter.getText().toString());
            // Stopping and then draining both loopers leaves no pending playback task behind for
            // the next test.
            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
        }
    }

    /** Runs the service's and the screen's loopers (a second of the screen's poll a turn) until check holds. */
    private static void await(AudioBookService service, java.util.function.BooleanSupplier check) throws InterruptedException {
        StandIn.await(() -> {
            shadowOf(service.getWorkLooper()).idle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return check.getAsBoolean();
        });
    }

    /**
     * playingInfo is null-checked before its chapter is read, because the poll can run before any
     * episode has been set; state 0 is what these tests treat as playing.
     */
    private static boolean isPlaying(AudioBookService service, long episode) {
        return service.getState() == 0 && AudioBookPlayer.playingInfo != null && AudioBookPlayer.playingInfo.getChapterId() == episode;
    }

    /** Next and previous move the label with the episode that plays; next into the paid episode 3 is refused. */
    @Test
    public void nextAndPreviousFollowTheEpisode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            QRAudioActivity screen = openFromSearch();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            Thread.sleep(1100); // the screen drops a tap within a second of the one before
            // Here playback starts with the play tap, whereas in the catalogue test choosing an
            // episode starts it.
            screen.findViewById(R.id.iv_play_btn).performClick();
            await(service, () -> service.getState() == 0 && screen.findViewById(R.id.iv_play_btn).isSelected());

            // Each later tap waits over a second for the same reason as the first.
            Thread.sleep(1100);
            screen.findViewById(R.id.iv_next_btn).performClick();
            await(service, () -> isPlaying(service, 2) && "第2集 灯塔".contentEquals(chapter.getText()));
            assertEquals("第2集 灯塔", chapter.getText().toString());

            Thread.sleep(1100);
            screen.findViewById(R.id.iv_next_btn).performClick();
            await(service, () -> ShadowToast.getLatestToast() != null);
            assertEquals("本集需购买后收听", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
            // The refused step leaves episode 2 as the playing chapter.
            assertEquals(2L, AudioBookPlayer.playingInfo.getChapterId());

            Thread.sleep(1100);
            // Previous from episode 2 must bring back episode 1, both in the player and in the
            // label.
            screen.findViewById(R.id.iv_prev_btn).performClick();
            await(service, () -> isPlaying(service, 1) && "第1集 雾起".contentEquals(chapter.getText()));
            assertEquals("第1集 雾起", chapter.getText().toString());
            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
        }
    }
}
