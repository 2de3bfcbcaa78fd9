package com.qq.reader.module.readpage.business.paragraphcomment.model;

/**
 * An idea or a reply of the paragraph comment pages that can be praised: its praise count and
 * whether the user praised it (1 praised, 2 praise taken back, 0 not praised).
 */
public interface ParaCommentItem {

    int getAgreeCount();

    void setAgreed(int agreed);

    /** One praise more, as the page shows it before the server answers. */
    void addAgreeCount();

    /** One praise less, when the praise failed or was already given. */
    void reduceAgreeCount();
}
