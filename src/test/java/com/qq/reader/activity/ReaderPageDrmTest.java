/*
 * Signs in through LoginServerConfig, writes a plain text book, and places a DRM data file and a
 * key file at the paths DrmManager derives from the book's path. The book is opened from the
 * shelf, the captured intent is marked as encrypted, and the reader is launched with it. The test
 * waits until the reader either shows a page or adds the fragment tagged "dialog_500", then
 * expects the dialog and no page. The @After method clears the login config and logs the client
 * out, so the signed-in state does not carry into later tests.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * A local book with DRM data beside it stays closed in the older reader screen, even with a
 * ".drminfo" file that names no end: a licence can only come from the licence service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageDrmTest {

    /**
     * JUnit runs this after the test even when an assert fails. updateLoginHelper is called after
     * the config values are cleared, in the same order the test uses when signing in.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void drmBookStaysClosedWithADrminfoFileBesideIt() throws Exception {
        // The type and key are set before updateLoginHelper, and the assert confirms the sign-in
        // took effect before any book is opened, so a later failure cannot come from being signed
        // out.
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        LoginServerManger.getInstance().updateLoginHelper();
        assertTrue(LoginManager.isLoggedIn());

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder("第1章 起程\n");
        for (int i = 0; i < 60; i++) {
            text.append("天亮了，风从河上吹来，船慢慢靠了岸。\n");
        }
        File txt = new File(shelf.getFilesDir(), "locked.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(DrmManager.getDrmPath(txt.getPath())).toPath(), new byte[] {1, 2, 3, 4});
        // This key file is the ".drminfo" that names no end, as the class comment puts it; the
        // test expects it not to be enough to open the book.
        Files.write(new File(DrmManager.getKeyPath(txt.getPath())).toPath(), "expire=0\n".getBytes(StandardCharsets.UTF_8));

        new BookshelfViewModel().openBook(shelf, new LocalMark("locked", txt.getPath(), txt.length(), 1, false));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        // The extra is put on the captured intent after openBook has built it, so the reader is
        // launched with this value whatever openBook set.
        intent.putExtra("fileencrypt", 0); // an encrypted book: its licence is checked
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
        // the read fails: no page, and the reader's error dialog instead
        StandIn.await(() -> pages.getTopPage().hasContent()
                || reader.getSupportFragmentManager().findFragmentByTag("dialog_500") != null);
        // Either outcome ends the wait, so these asserts decide which one happened: a page that
        // opened fails here instead of hanging.
        assertFalse(pages.getTopPage().hasContent());
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("dialog_500"));
    }
}
