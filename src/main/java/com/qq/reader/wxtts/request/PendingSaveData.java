/*
 * Holds a sentence with audio bytes and a type tag; getSaveType maps "mp3" to 0, "pcm" to 1, and
 * "skip", any other tag or null to -1.
 */
package com.qq.reader.wxtts.request;

import com.qq.reader.wxtts.parse.Sentence;

public class PendingSaveData {
    private final Sentence sentence;
    private byte[] data;
    private final String type;


    PendingSaveData(Sentence sentence, byte[] data, String type) {
        this.sentence = sentence;
        this.data = data;
        this.type = type;
    }

    public int getSaveType() {
        if ("mp3".equals(type)) {
            return 0;
        }
        if ("skip".equals(type)) {
            return -1;
        }
        if ("pcm".equals(type)) {
            return 1;
        }
        return -1;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Id is the sentence's sequence number.
     */
    public int getSentenceId() {
        return sentence.getSequence();
    }

    public Sentence getSentence() {
        return sentence;
    }
}
