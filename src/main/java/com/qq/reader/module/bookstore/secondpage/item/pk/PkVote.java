/*
 * Plain data for a PK vote: its id, title, time range, status and vote count, a left and a right
 * side that each hold books, and its comments. The comments list stays null until it is assigned.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

import java.util.List;

public class PkVote {

    public String voteId;
    public String title;

    public String startTime;
    public String endTime;

    public int status = 0;

    public int voteCount = 0;

    public PkBookInfo leftBook = new PkBookInfo();
    public PkBookInfo rightBook = new PkBookInfo();


    public List<PKCommentItem> comments;
}
