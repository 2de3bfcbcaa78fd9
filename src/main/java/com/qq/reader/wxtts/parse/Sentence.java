/*
 * Models one unit of text to be spoken: its offset and length in the chapter, its trimmed text,
 * its book and chapter, and playback data filled in later, such as audio URL, voice type, timing,
 * ready flag, state and counters. Sentences can form a tree, where a long-audio sentence holds one
 * child per paragraph. Setting the voice type on a sentence pushes it down to all descendants.
 * Ordering uses the sequence number only, while equality and hashing use sequence, content, book
 * and chapter, so the same text under two sequence numbers gives two distinct sentences.
 */
package com.qq.reader.wxtts.parse;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public class Sentence implements Comparable<Sentence> {

    private int sequence;

    private String content;

    /**
     * 该句子从章节的何处开始
     */
    private final int startIndex;

    /**
     * 计数
     */
    private int count;

    private SentenceTimeInfo timeInfo;

    private int state;

    private String tag;

    /**
     * 当前句子的音色类型
     */
    private int voiceType;
    /**
     * 是否就绪
     */
    private boolean ready;

    /**
     * 语音url
     */
    private String audioUrl;

    /**
     * 所在书籍
     */
    private final String bookId;

    /**
     * 所在章节
     */
    private final String chapterId;

    private int offset;

    /**
     * 该句子有多长
     */
    private final int length;

    /**
     * 时间戳
     */
    private long timestamp;

    private int preload;

    /**
     * 父句子
     */
    private Sentence parent;

    /**
     * 子句
     */
    private List<Sentence> children;

    /**
     * 由书籍、章节和内容生成的key
     */
    private String key;

    /**
     * The stored content is trimmed, but length is taken as passed. Callers pass the raw span, so
     * content can be shorter than length, while startIndex and length still point exactly into the
     * chapter text.
     */
    Sentence(int id, int startIndex, int length, @Nullable String text, String bookId, String chapterId) {
        this.sequence = id;
        this.startIndex = startIndex;
        this.content = text.trim();
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.length = length;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setTimestamp(long ts){
        timestamp = ts;
    }

    public void setTimeInfo(SentenceTimeInfo timeInfo) {
        this.timeInfo = timeInfo;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;

        // 同时更新子句的音色类型
        propagateVoiceType(voiceType);
    }

    /**
     * Recurses through setVoiceType, so grandchildren are updated as well. A null or empty child
     * list ends the recursion.
     */
    private void propagateVoiceType(int voiceType) {
        if (children != null && children.size() > 0) {
            for (Sentence child : children) {
                child.setVoiceType(voiceType);
            }
        }
    }

    /**
     * Sorts by ascending sequence. A null argument makes this sentence sort first.
     */
    @Override
    public int compareTo(Sentence o) {
        if (o == null) {
            return -1;
        }
        return this.sequence - o.sequence;
    }

    public int getOffset() {
        return offset;
    }

    public int getPreload() {
        return preload;
    }

    public Sentence getParent() {
        return parent;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sentence sentence = (Sentence) o;
        return sequence == sentence.sequence && Objects.equals(content, sentence.content) && Objects.equals(bookId, sentence.bookId) && Objects.equals(chapterId, sentence.chapterId);
    }

    /**
     * Built once and cached. It is the hash code of "bookId_chapterId_content" with the chapter id
     * appended: for book "b", chapter "c" and content "x", it is the hash of "b_c_x" followed by
     * "c", with a leading minus sign when the hash is negative. Empty content leaves the key null.
     */
    public String getKey() {
        if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(content)) {
            key = ((getBookId() + "_" + getChapterId() + "_" + content).hashCode() + getChapterId());
        }
        return key;
    }

    public String getChapterId() {
        return chapterId;
    }

    public List<Sentence> getChildren() {
        return children;
    }

    /**
     * Uses the same four fields as equals, so equal sentences always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.sequence, content, bookId, chapterId);
    }

    public String getContent() {
        return content;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public SentenceTimeInfo getTimeInfo() {
        return timeInfo;
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void incrementCount() {
        count++;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public String toString() {
        return "Sentence{" +
                "id=" + sequence +
                ", mVoiceType=" + voiceType +
                ", content='" + content + '\'' +
                '}';
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public void setParent(Sentence parent) {
        this.parent = parent;
    }

    public void setChildren(List<Sentence> children) {
        this.children = children;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
