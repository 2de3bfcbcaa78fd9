/*
 * Holds one paragraph's plain text, its optional word list and its start and end positions. The
 * position fields are final, so their values are set with copyFrom on the existing objects, and
 * index starts at -1.
 */
package com.ixlefen.reader.framework.formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPosition;

import java.util.List;

public class ContentBuff {
    @NonNull
    public String text;
    @Nullable
    public List<ContentWord> words;

    @NonNull
    private String encoding;

    @NonNull
    public final QTextPosition startPosition = new QTextPosition();

    public final QTextPosition endPosition = new QTextPosition();

    /**
     * 当前buff在 ContentBuffHolder 中的 index
     */
    public int index = -1;

    public ContentBuff(@NonNull String encoding, @NonNull String text) {
        this.encoding = encoding;
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public void setWords(@Nullable List<ContentWord> words) {
        this.words = words;
    }
}
