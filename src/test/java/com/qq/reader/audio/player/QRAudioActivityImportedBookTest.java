package com.qq.reader.audio.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * Listening to an imported book (a shelf mark with no book id), as the older reader's listen button asks for it,
 * opens the audio player on the mark: the player shows the book's name and asks the server nothing about it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRAudioActivityImportedBookTest {

    @Test
    public void listeningToAnImportedBookOpensThePlayerOnItsMark() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        Mark mark = new LocalMark("雾港夜话", "/sdcard/books/wu.txt", 3000L, 1, false);
        mark.setStartPoint(120L);
        try (StandIn server = new StandIn()) {
            assertEquals(true, JumpActivityUtil.goTtsByMark(reader, mark, 2, null, false, null));
            Intent next = shadowOf(reader).getNextStartedActivity();
            assertEquals(QRAudioActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(2, next.getIntExtra(QRAudioActivity.JUMP_FROM, -1));
            QRAudioActivity player = Robolectric.buildActivity(QRAudioActivity.class, next).setup().get();
            TextView name = player.findViewById(R.id.tv_book_name);
            StandIn.await(() -> "雾港夜话".contentEquals(name.getText()));
            assertEquals("雾港夜话", name.getText().toString());
            assertEquals(server.requests.toString(), true, server.requests.stream().noneMatch(r -> r.contains("audio/detail")));
        }
    }
}
