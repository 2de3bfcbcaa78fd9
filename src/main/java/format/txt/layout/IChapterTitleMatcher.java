/*
 * Decides whether a paragraph's text, with its terminator, is a chapter title.
 */
package format.txt.layout;

import androidx.annotation.NonNull;

/**
 * 章节标题匹配器
 */
public interface IChapterTitleMatcher  {

    boolean matches(@NonNull String str);

}
