package com.qq.reader.audio.tts;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.plugin.tts.model.TtsInputHolder;

/**
 * Places in the book of the text that is read aloud.
 */
public class TtsRangeUtil {

    /**
     * The range of the piece read aloud as two positions at its offsets in the book: the end at
     * index 0 and the start at index 1 (the reader screen reads them so). Null for no piece.
     */
    public static ReadPosition[] getRange(TtsInputHolder holder) {
        if (holder == null) {
            return null;
        }
        ReadPosition end = new ReadPosition();
        end.setAbsoluteOffset(holder.getEnd());
        ReadPosition start = new ReadPosition();
        start.setAbsoluteOffset(holder.getStart());
        return new ReadPosition[]{end, start};
    }
}
