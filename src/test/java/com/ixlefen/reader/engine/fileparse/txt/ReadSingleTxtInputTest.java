package com.ixlefen.reader.engine.fileparse.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import format.txt.book.TxtBook;

/** The read kernel's local TXT input: a file mapped and served in chunks that end at line breaks. */
@RunWith(RobolectricTestRunner.class)
public class ReadSingleTxtInputTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file of numbered lines, opened as QTxtEngineSDK.openLocalBookWithCharset fills the book. */
    private ReadSingleTxtInput open(String charset, int lines) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            text.append("第").append(i).append("行，这是一本本地书的正文。\n");
        }
        File file = tmp.newFile("book-" + charset + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(Charset.forName(charset)));
        }
        TxtBook book = new TxtBook(file.getPath());
        book.setPath(charset);
        book.setAuthor(file.getPath());
        book.setReadOffset(file.length());
        ReadSingleTxtInput input = new ReadSingleTxtInput(book);
        book.setSource(input);
        return input;
    }

    @Test
    public void localTxtIsReadInChunksOfWholeLines() throws Exception {
        ReadSingleTxtInput input = open("UTF-8", 2000);
        ReadSingleTxtInput.BuffHolder first = input.readText(0, true);
        assertEquals(0, first.start);
        assertTrue(first.text.startsWith("第0行"));
        assertTrue(first.text.endsWith("\n"));
        // a chunk runs past the minimum page size (20 KB) but not beyond the maximum (40 KB)
        long size = first.end - first.start;
        assertTrue(size > 20 * 1024 && size <= 40 * 1024 + 1);
        ReadSingleTxtInput.BuffHolder next = input.readText(first.end, true);
        assertEquals(first.end, next.start);
        assertTrue(next.text.startsWith("第"));
        // reading back from where the second chunk starts gives whole lines again
        ReadSingleTxtInput.BuffHolder back = input.readText(first.end, false);
        assertEquals(first.end, back.end);
        assertTrue(back.text.startsWith("第") && back.text.endsWith("\n"));
    }

    @Test
    public void shortFileIsOneChunkAndBackwardReadStopsAtTheLineBefore() throws Exception {
        ReadSingleTxtInput input = open("UTF-8", 3);
        ReadSingleTxtInput.BuffHolder all = input.readText(0, true);
        assertEquals(3, all.text.split("\n").length);
        String[] lines = all.text.split("\n");
        int thirdLine = (lines[0] + "\n" + lines[1] + "\n").getBytes("UTF-8").length;
        // readBytes: back from a line's start to the line break before, no minimum length
        assertEquals(lines[1] + "\n", new String(input.readBytes(thirdLine), "UTF-8"));
        // nothing lies before the start of the file
        assertEquals(0, input.readText(0, false).text.length());
    }

    @Test
    public void utf16FilesBreakOnWholeCodeUnits() throws Exception {
        ReadSingleTxtInput le = open("UTF-16LE", 1500);
        ReadSingleTxtInput.BuffHolder chunk = le.readText(0, true);
        assertEquals(0, (chunk.end - chunk.start) % 2);
        assertTrue(chunk.text.endsWith("\n"));
        ReadSingleTxtInput.BuffHolder next = le.readText(chunk.end, true);
        assertTrue(next.text.startsWith("第"));

        ReadSingleTxtInput be = open("UTF-16BE", 1500);
        ReadSingleTxtInput.BuffHolder beChunk = be.readText(0, true);
        assertTrue(beChunk.text.endsWith("\n"));
        ReadSingleTxtInput.BuffHolder beBack = be.readText(beChunk.end, false);
        assertTrue(beBack.text.startsWith("第") && beBack.text.endsWith("\n"));
    }

    @Test
    public void aMissingFileReadsAsAFailureNotAsAnEmptyBook() {
        TxtBook book = new TxtBook(new File(tmp.getRoot(), "gone.txt").getPath());
        book.setPath("UTF-8");
        ReadSingleTxtInput input = new ReadSingleTxtInput(book);
        // LocalTxtContentProvider reports a null chunk as its read failure
        assertNull(input.readText(0, true));
    }
}
