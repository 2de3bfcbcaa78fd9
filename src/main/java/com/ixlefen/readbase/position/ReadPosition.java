package com.ixlefen.readbase.position;

import com.ixlefen.readbase.model.ReadPoint;

/**
 * A place of a book by chapter and offset as the TTS, the marks and the engine's visible range use it.
 */
public class ReadPosition extends ReadPoint {

    public ReadPosition() {
    }

    public ReadPosition(ReadPoint other) {
        super(other);
    }
}
