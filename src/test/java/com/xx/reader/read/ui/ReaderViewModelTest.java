package com.xx.reader.read.ui;

import static org.junit.Assert.assertEquals;

import com.xx.reader.api.bean.ChapterInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A chapter picked in the directory is jumped to. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewModelTest {

    @Test
    public void aChapterIsJumpedToWhileTheChapterListIsEmpty() {
        ReaderViewModel model = new ReaderViewModel(RuntimeEnvironment.getApplication());
        // the cache and the cloud gave an empty chapter list
        model.setChapterInfoList(Collections.emptyList());
        ChapterInfo chapter = new ChapterInfo();
        chapter.setCcid(12L);
        chapter.setSeq(3);
        model.jumpToChapter(chapter);
        ShadowLooper.idleMainLooper();
        assertEquals(12L, model.getJumpPosition().getValue().getChapterId());
    }
}
