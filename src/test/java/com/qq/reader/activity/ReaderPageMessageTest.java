/*
 * Opens the two-chapter text book from the shelf into ReaderPageActivity and waits for its first
 * page, so the screen is reading normally before the message arrives. It then builds the message
 * CloudSyncHelper would send: a bundle holding book id 0, chapter 2, offset 0 and the string to
 * display. The message goes to the activity's handler and the main looper is drained. The test
 * then finds the DialogFragment tagged "dialog_605", checks that its dialog is showing, and walks
 * the dialog's view tree with collectTexts to find both the title and the chapter string.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.kernel.BookCore;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The older reader screen's handler: the cloud sync's newer read point (message 605 with its
 * bundle, as CloudSyncHelper sends it) opens the sync dialog with the chapter it names.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageMessageTest {

    @Test
    public void cloudProgressMessageOpensTheSyncDialog() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 2; c++) {
            text.append("第").append(c).append("章 起程\n");
            for (int i = 0; i < 60; i++) {
                text.append("天亮了，风从河上吹来，船慢慢靠了岸，岸上的人都在等。\n");
            }
        }
        File txt = new File(shelf.getFilesDir(), "river.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        new BookshelfViewModel().openBook(shelf, new LocalMark("river", txt.getPath(), txt.length(), 1, false));
        Intent intent = shadowOf(shelf).getNextStartedActivity();

        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
        BookCore core = pages.getBookCore();
        // The message is sent only after this wait, so the handler acts on a reader that has
        // finished loading its first page.
        StandIn.await(() -> core.isReady() && pages.getTopPage().hasContent());

        // what CloudSyncHelper hands the screen's handler when the cloud has a newer read point
        Bundle bundle = new Bundle();
        bundle.putLong(CloudSyncHelper.KEY_BOOKID, 0L);
        bundle.putInt(CloudSyncHelper.KEY_CHAPTERID, 2);
        bundle.putInt(CloudSyncHelper.KEY_OFFSET, 0);
        bundle.putString("message", "上次读到：第2章 起程");
        android.os.Message msg = reader.getHandler().obtainMessage(CloudSyncHelper.MESSAGE_CLOUD_PROGRESS);
        // The bundle is attached both as the message's data and as its obj, so the handler finds
        // it whichever of the two it reads.
        msg.setData(bundle);
        msg.obj = bundle;
        reader.getHandler().sendMessage(msg);
        // sendMessage only queues the message on the main looper; idle() runs it, and anything it
        // posts, before the fragment lookup below.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("dialog_605");
        assertNotNull(fragment);
        Dialog dialog = fragment.getDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // Passing the collected texts as the failure message makes a failing assert print every
        // visible text that was found in the dialog.
        assertTrue(texts.toString(), texts.contains("同步上次阅读进度？"));
        assertTrue(texts.toString(), texts.contains("上次读到：第2章 起程"));
    }

    /**
     * Walks the view tree depth-first and adds the text of each visible TextView (Button counts
     * too, as a subclass). Visibility is checked only on the view itself, so a visible TextView
     * inside a hidden parent is still collected.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
