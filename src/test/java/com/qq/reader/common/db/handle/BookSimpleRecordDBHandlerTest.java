/*
 * Tests the multi-voice tip record kept by BookSimpleRecordDBHandler: saving a book id stores a
 * time, and the tip stays hidden for that id until 14 days have passed. The second test rewrites
 * stored times directly in book_simple_record.db to cover an expired time, an unreadable time, and
 * blank ids.
 */
package com.qq.reader.common.db.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Read-aloud's "more voices" tip: shown once per book, then not again for 14 days (kept in the book record DB). */
@RunWith(RobolectricTestRunner.class)
public class BookSimpleRecordDBHandlerTest {

    @Test
    public void tipShowsOnceThenWaitsFourteenDays() {
        BookSimpleRecordDBHandler db = BookSimpleRecordDBHandler.INSTANCE;
        assertTrue(db.canShowTTSMultiVoiceTip("b1"));
        assertTrue(db.saveShowTTSMultiVoiceTip("b1"));
        assertFalse(db.canShowTTSMultiVoiceTip("b1"));
        // Records are kept per book id, so saving b1 leaves b2 showable.
        assertTrue(db.canShowTTSMultiVoiceTip("b2"));
    }

    @Test
    public void oldOrBrokenRecordsAndBlankBooks() {
        BookSimpleRecordDBHandler handler = BookSimpleRecordDBHandler.INSTANCE;
        assertTrue(handler.saveShowTTSMultiVoiceTip("old"));
        assertTrue(handler.saveShowTTSMultiVoiceTip("broken"));
        // The records are saved through the handler first, so the rows exist for the direct
        // updates.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.baseDir + "book_simple_record.db", null, 0)) {
            ContentValues old = new ContentValues();
            // 15 days back in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000, past the 14-day
            // wait.
            old.put("last_modify", System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
            db.update("tts_show_multi_voice_tip", old, "bid=?", new String[]{"old"});
            ContentValues broken = new ContentValues();
            // A text value the handler cannot read as a time; the tip then stays hidden.
            broken.put("last_modify", "yesterday");
            db.update("tts_show_multi_voice_tip", broken, "bid=?", new String[]{"broken"});
        }
        assertTrue(handler.canShowTTSMultiVoiceTip("old"));
        assertFalse(handler.canShowTTSMultiVoiceTip("broken"));
        // A blank id is never showable, and an empty id is not saved.
        assertFalse(handler.canShowTTSMultiVoiceTip(" "));
        assertFalse(handler.saveShowTTSMultiVoiceTip(""));
    }
}
