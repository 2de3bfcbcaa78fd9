/*
 * Checks how the chapter-file parser turns a position known only by chapter id into a chapter
 * index. Loading 2.txt at chapter 2 makes chapter 2 current. An id that no list holds (99) then
 * resolves to that current chapter, both before any chapter list exists and after a list of ids 11
 * to 13 arrives. An id the list does hold (13) resolves to its 1-based place in the list, which is
 * 3.
 */
package com.qq.reader.readengine.fileparse;

import static org.junit.Assert.assertEquals;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRTxtBook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An online book's chapter files: a point known only by a chapter id the list doesn't hold falls in the current chapter. */
@RunWith(RobolectricTestRunner.class)
public class ChapterFileParserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aChapterIdOutsideTheListIsTheCurrentChapter() throws Exception {
        File folder = dir.getRoot();
        ChapterFileParser parser = new ChapterFileParser(new QRTxtBook("book", folder.getPath(), "", BookFileUtils.ENCODING_UTF8, "", 0), folder.getPath());
        File second = new File(folder, "2.txt");
        Files.write(second.toPath(), "第2章".getBytes(StandardCharsets.UTF_8));
        ReadPosition reading = new ReadPosition();
        // Chapter 2 at offset 0; loading the file with this position is what makes chapter 2 the
        // current chapter.
        reading.setChapterPosition(2, 0);
        parser.loadChapter(second.getPath(), reading);

        ReadPosition byId = new ReadPosition();
        byId.setChapterId(99);
        // the chapter list has not come yet
        assertEquals(2, parser.getChapterIndex(byId));
        List<OnlineChapter> chapters = new ArrayList<>();
        // Ids 11, 12 and 13 in that order, so id 13 sits third in the list.
        for (long id = 11; id <= 13; id++) {
            OnlineChapter chapter = new OnlineChapter();
            chapter.setChapterId(id);
            chapters.add(chapter);
        }
        parser.getFileListManager().initFileList(chapters, false);
        // 99 is still absent from the list, so the answer stays the current chapter rather than
        // changing with the list.
        assertEquals(2, parser.getChapterIndex(byId));
        byId.setChapterId(13);
        assertEquals(3, parser.getChapterIndex(byId));
    }
}
