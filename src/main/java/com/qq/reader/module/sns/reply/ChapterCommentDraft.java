/*
 * Holds one chapter-comment draft's identity, reply target, text and time, plus a reply list that
 * ChapterDraftsLoadTask refills.
 */
package com.qq.reader.module.sns.reply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChapterCommentDraft {
	public String userId;
	public String bookId;
	public String chapterId;
	
	public String replyUserId;
	public String replyContent;
	public Date draftTime;
	
	volatile List<ChapterCommentDraft> cachedReplies = new ArrayList<ChapterCommentDraft>();

}
