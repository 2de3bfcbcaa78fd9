/*
 * Signs in with login type 52 and refreshes the login helper before each test; After sets type -1
 * and refreshes it again. The test loads book 1002's chapters, selects the second element of the
 * first group, and remembers its ccid. It then loads again and checks that the element with that
 * ccid in the rebuilt list is still selected.
 */
package com.xx.reader.bookdownload.batdownload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.xx.reader.chapter.ChapterElement;
import com.xx.reader.chapter.ChapterGroup;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class XXBatDownloadDataViewModelTest {

    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        // Called after each change to LoginServerConfig, both here and in signOut.
        LoginServerManger.getInstance().updateLoginHelper();
    }

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
    }

    @Test
    public void aCheckedChapterStaysCheckedWhenTheChapterListIsBuiltAgain() throws Exception {
        try (StandIn s = new StandIn()) {
            XXBatDownloadDataViewModel model = new XXBatDownloadDataViewModel(RuntimeEnvironment.getApplication());
            model.initData("1002");
            StandIn.await(() -> model.getChapterGroupsLiveData().getValue() != null);
            ArrayList<ChapterGroup> first = model.getChapterGroupsLiveData().getValue();
            assertNotNull(first);
            // get(1) needs at least two elements in the first group.
            ChapterElement picked = first.get(0).getElements().get(1);
            model.selectChapter(picked);
            Long ccid = picked.getChapter().getCcid();

            model.initData("1002");
            // The test waits on object identity: it waits until the LiveData holds a different
            // list than first, even if the contents are equal.
            StandIn.await(() -> model.getChapterGroupsLiveData().getValue() != first);
            ArrayList<ChapterGroup> again = model.getChapterGroupsLiveData().getValue();
            assertTrue(again != first);
            ChapterElement same = null;
            for (ChapterElement e : again.get(0).getElements()) {
                // ccid is a Long, and equals compares values; == would compare references, which
                // can differ outside the cached range -128 to 127.
                if (ccid.equals(e.getChapter().getCcid())) {
                    same = e;
                }
            }
            assertNotNull(same);
            assertTrue(same.isSelected());
        }
    }
}
