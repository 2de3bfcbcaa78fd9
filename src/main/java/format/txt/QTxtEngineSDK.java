/*
 * Static entry points for the plain-text engine. It opens local books and online chapters, splits
 * chapters into QTxtPage lists, inserts and removes special lines on those pages, and draws a
 * page. Insertion shares one convention on the last page: moveTrailingSpecialLines folds trailing
 * pages that hold only a repaged special line into that page as hidden lines, and
 * clearSpecialLineFlags makes them visible again. The insert paths call clearSpecialLineFlags
 * first and moveTrailingSpecialLines last, so each pass starts from visible lines and ends folded
 * again. Layout, removal and drawing are passed on to the format, inserter, remover and render
 * classes.
 */
package format.txt;

import android.graphics.Canvas;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.fileparse.IOnlineFileDecrypt;
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.engine.fileparse.txt.ReadSingleTxtInput;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.model.Book;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.LineInsertFactory;
import com.ixlefen.reader.engine.repage.insert.type.PageIndexAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.impl.BaseTxtLineInsert;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;
import com.ixlefen.reader.engine.repage.remove.TxtLineInfoRemover;
import com.ixlefen.reader.engine.utils.FileUtils;

import format.IReaderEngineSDK;
import format.epub.render.RenderParam;
import format.txt.book.ChapterFormatInfo;
import format.txt.book.DefTxtContentParser;
import format.txt.book.TxtBook;
import format.txt.book.TxtChapter;
import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.IChapterTitleMatcher;
import format.txt.layout.LineBreakParams;
import format.txt.layout.format.LocalBookFormat;
import format.txt.layout.format.OnlineBookFormat;
import format.txt.layout.format.QTxtRender;
import format.util.CharsetUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTxtEngineSDK implements IReaderEngineSDK {

	/**
	 * 插入特殊行
	 */
	public static InsertResult<QTxtPage> insertSpecialLine(List<QTxtPage> pages,
												QTextSpecialLineInfo specialLine, boolean isLandscape, Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
		return insertSpecialLines(pages, Collections.singletonList(specialLine), isLandscape, breakParams, pageSize);
	}

	public static InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages,
												@Nullable List<QTextSpecialLineInfo> specialLines, boolean isLandscape, Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
		// Trailing lines hidden by a previous pass are made visible first, so this pass starts
		// from visible lines.
		clearSpecialLineFlags(pages);
		InsertResult<QTxtPage> insertResult = new InsertResult<>(0, pages);


		// With no special lines, the pages come back unchanged apart from the cleared flags, with
		// insertedCount 0.
		if (specialLines != null) {
			List<QTextSpecialLineInfo> anchorInsertLines = new ArrayList<>();//按锚点行
			List<QTextSpecialLineInfo> pageAnchorInsertLines = new ArrayList<>();// 按页码锚点
			List<QTextSpecialLineInfo> paraAnchorInsertLines = new ArrayList<>();// 按段落锚点
			List<QTextSpecialLineInfo> fullPageInsertLines = new ArrayList<>();//整页插入
			// Lines are grouped by the class of their insert action; a line with no action or
			// another action type is dropped.
			for (QTextSpecialLineInfo specialLine : specialLines) {
				InsertAction insertAction = specialLine.getInsertAction();
				if (insertAction != null) {
					if (insertAction instanceof LineInfoAnchorInsertAction) {
						anchorInsertLines.add(specialLine);
					} else if (insertAction instanceof PageIndexAnchorInsertAction) {
						pageAnchorInsertLines.add(specialLine);
					} else if (insertAction instanceof ParaIndexAnchorInsertAction) {
						paraAnchorInsertLines.add(specialLine);
					} else if (insertAction instanceof FullPageInsertAction) {
						fullPageInsertLines.add(specialLine);
					}
				}
			}

			insertResult.pages = pages;

			// The groups run in a fixed order: line anchor, paragraph anchor, page-index anchor,
			// then full page. Each group works on the pages the previous one produced, and
			// insertResult ends up holding the insertedCount of the last group that ran.
			if (!anchorInsertLines.isEmpty()) {
				insertResult = LineInsertFactory.create(1, breakParams, pageSize).insertSpecialLines(insertResult.pages, anchorInsertLines, isLandscape);
			}

			if (!paraAnchorInsertLines.isEmpty()) {
				insertResult = LineInsertFactory.create(3, breakParams, pageSize).insertSpecialLines(insertResult.pages, paraAnchorInsertLines, isLandscape);
			}

			if (!pageAnchorInsertLines.isEmpty()) {
				insertResult = LineInsertFactory.create(4, breakParams, pageSize).insertSpecialLines(insertResult.pages, pageAnchorInsertLines, isLandscape);
			}

			if (!fullPageInsertLines.isEmpty()) {
				insertResult = LineInsertFactory.create(2, breakParams, pageSize).insertSpecialLines(insertResult.pages, fullPageInsertLines, isLandscape);
			}
			moveTrailingSpecialLines(insertResult);
		}

		return insertResult;
	}


	/**
	 * 在线书籍章节分页
	 */
	public static List<QTxtPage> formatOnlineChapter(TxtChapter chapter, @Nullable Map<Integer, LineBreakParams> breakParams, IReadSettingProvider settingProvider) {
		System.currentTimeMillis();
		OnlineBookFormat chapterFormat = new OnlineBookFormat(chapter, breakParams, settingProvider);
		List<QTxtPage> pages = chapterFormat.getPages();
		return pages;
	}

	/**
	 * 本地书籍章节分页
	 */
	public static List<QTxtPage> formatLocalBook(String path, String charset, LineBreakParams breakParams, long chapterId, long chapterOffset, long chapterEnd, IChapterTitleMatcher matcher, @Nullable IReadSettingProvider settingProvider) {
		System.currentTimeMillis();
		// Passes null and 0 for the two arguments after breakParams and forwards chapterEnd;
		// formatLocalBookSimple uses chapterEnd 0 and no settings provider.
		LocalBookFormat localBookFormat = new LocalBookFormat(path, charset, breakParams, null, 0, chapterId, chapterOffset, chapterEnd, matcher, settingProvider);
		List<QTxtPage> pages = localBookFormat.getPages();
		return pages;
	}

	public static List<QTxtPage> formatLocalBookSimple(String path, String charset, LineBreakParams breakParams, long chapterId, long chapterOffset, IChapterTitleMatcher matcher) {
		return formatLocalBook(path, charset, breakParams, chapterId, chapterOffset, 0, matcher, null);
	}

	public static List<QTxtPage> rebuildPages(List<QTxtPage> pages, PageSize pageSize) {
		// Re-justifies the pages with no break parameters and no special lines to insert;
		// removeLines uses this for reflow 1.
		BaseTxtLineInsert<QTextSpecialLineInfo> insert = new BaseTxtLineInsert<>(null, pageSize);
		InsertResult<QTxtPage> insertResult = insert.justifyPages(pages);
		return insertResult.pages;
	}


	/**
	 * 加载在线纯文本章节
	 *
	 * @param txtBook TxtBook
	 * @param chapterIndex 章节Id
	 */
	@NonNull
	public static TxtChapter openOnlineChapter(@NonNull Book txtBook, long chapterIndex, IOnlineFileProvider onlineFileProvider, IOnlineFileDecrypt decrypt, TxtChapter.IFileParser iFileParser) {
		TxtChapter chapter = new TxtChapter();
		chapter.chapterId = chapterIndex;
		long endOffset = 0;

		String filePath = onlineFileProvider.getFileUrl(chapterIndex, endOffset, String.valueOf((txtBook.getExtra())),false);
		// With no file path, the chapter comes back with no content and success still false.
		if (TextUtils.isEmpty(filePath)){
			ReadLog.logInfo("QTxtEngineSDK","openOnlineChapterFile, filePath is Empty : " + filePath);
			return chapter;
		}else{
			byte[] bytes = FileUtils.readAllBytes(new File(filePath));
			// Decryption runs only when there are bytes and a decoder; a decoder that returns null
			// leads to the failure log below.
			if(bytes != null && decrypt != null) {
				bytes = decrypt.decode(bytes);
			}
			if (bytes != null) {
				// The book's getPath value is used as the charset name. When it is empty, the
				// charset is detected from the bytes and stored back with setPath, so a non-null
				// result lets later chapters of the book skip detection.
				String charset = txtBook.getPath();
				if (TextUtils.isEmpty(charset)) {
					String detectedCharset = CharsetUtil.detectStreamCharset(new ByteArrayInputStream(bytes));
					txtBook.setPath(detectedCharset);
					if(detectedCharset != null){
						charset = detectedCharset;
					}
				}

				String content;
				// Any decoding failure, such as an unsupported or missing charset name, is logged
				// with the raw bytes and returns the chapter with success false.
				try {
					content = new String(bytes, charset);
					chapter.content = content;
					chapter.charset = charset;
					chapter.buffLen = bytes.length;
				} catch (Exception e) {
					e.printStackTrace();
					ReadLog.logInfo("QTxtEngineSDK","openOnlineChapterFile, bytes to String failed, exception = " + e + ", encodingStr is " + charset + ", bytes =  " + Arrays.toString(bytes));
					return chapter;
				}

				ChapterFormatInfo chapterFormatInfo;

				// A caller-supplied parser takes precedence over DefTxtContentParser. A null parse
				// result leaves success false even though content and charset are already set.
				if (iFileParser != null) {
					chapterFormatInfo = iFileParser.parse(content);
				} else {
					DefTxtContentParser parser = new DefTxtContentParser();
					chapterFormatInfo = parser.parse(content);
				}
				chapter.chapterFormatInfo = chapterFormatInfo;
				if (chapterFormatInfo == null){
					ReadLog.logInfo("QTxtEngineSDK","openOnlineChapterFile, chapterFormatInfo is null");
					return chapter;
				}

				// Reached only after the file was found and its bytes were read, decoded and
				// parsed.
				chapter.success = true;
			}else{
				ReadLog.logInfo("QTxtEngineSDK","openOnlineChapterFile, bytes is null, IOnlineFileDecrypt is " + decrypt);
			}
		}

		return chapter;
	}

	/**
	 * 加载本地Txt书籍，根据文本内容判断编码
	 *
	 * @param path 本地书籍的文件路径
	 * @return 书籍Book
	 */
	public static Book openLocalBook(String path) {
		return openLocalBookWithCharset(path, "");
	}

	/**
	 * 加载本地Txt书籍
	 *
	 * @param path    本地书籍的文件路径
	 * @param charset 编码，如果传null 则根据文本内容判断编码
	 * @return 书籍Book
	 */
	public static Book openLocalBookWithCharset(String path, @Nullable String charset) {
		File file = new File(path);

		TxtBook b = new TxtBook(path);
		// A given charset is turned into its canonical name through Charset.forName. An unknown or
		// illegal name falls back to detecting the charset from the file, as does a null or empty
		// argument.
		if (!TextUtils.isEmpty(charset)) {
			try {
				b.setPath(Charset.forName(charset).name());
			} catch (Exception e) {
				e.printStackTrace();
				b.setPath(CharsetUtil.detectFileCharset(file));
			}
		} else {
			b.setPath(CharsetUtil.detectFileCharset(file));
		}
		b.setAuthor(path);
		b.setReadOffset(file.length());
		b.setBookName(file.getName());
		// 读取TXT格式的书籍本地输入源
		b.setSource(new ReadSingleTxtInput(b));
		return b;
	}

	public static List<QTxtPage> insertPagesAt(List<QTxtPage> pages, int scrollToPageIndex, Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
		clearSpecialLineFlags(pages);
		BaseTxtLineInsert<QTextSpecialLineInfo> insert = new BaseTxtLineInsert<QTextSpecialLineInfo>(breakParams, pageSize);
		// Repages from scrollToPageIndex, wrapped in the same clear-then-fold handling of trailing
		// special lines as insertSpecialLines.
		InsertResult<QTxtPage> insertResult = insert.repageLines(pages, scrollToPageIndex);
		moveTrailingSpecialLines(insertResult);
		return insertResult.pages;
	}

	private static void moveTrailingSpecialLines(InsertResult<QTxtPage> insertResult) {
		if (insertResult != null) {
			List<QTxtPage> pages = insertResult.pages;
			List<QTextLineInfo> hiddenLines = new ArrayList<>();
			int lastHiddenIndex = 0;
			if (pages.size() > 0) {
				// Walks back from the last page and stops at the first page that does not hold
				// exactly one repaged special line. Each such line is put at the front of
				// hiddenLines to keep page order, and is marked hidden.
				for (int i = pages.size() - 1; i >= 0; i--) {
					QTxtPage lastPage = pages.get(i);
					List<QTextLineInfo> lines = lastPage.getLineInfos();
					if (lines.size() == 1) {
						QTextLineInfo line = lines.get(0);
						if (line instanceof QTextSpecialLineInfo) {
							QTextSpecialLineInfo specialLineInfo = (QTextSpecialLineInfo) line;
							if (specialLineInfo.isRepaged()) {
								hiddenLines.add(0, line);
								specialLineInfo.setHidden(true);
								lastHiddenIndex++;
							} else {
								break;
							}
						} else {
							break;
						}
					} else {
						break;
					}
				}
			}

			// The collected pages are removed and their lines appended to the new last page. For
			// example, [A, B, S1, S2], where S1 and S2 are single repaged special lines, becomes
			// [A, B] with B ending in hidden S1 and S2. If every page was such a page, the list
			// ends empty and the lines are dropped.
			pages.subList(pages.size() - lastHiddenIndex, pages.size()).clear();
			if (pages.size() > 0 && hiddenLines.size() > 0) {

				QTxtPage lastPage = pages.get(pages.size() - 1);
				lastPage.getLineInfos().addAll(hiddenLines);
			}

			// Pages were removed, so insertedCount is capped at the remaining page count.
			insertResult.insertedCount = Math.min(insertResult.insertedCount, pages.size());
		}
	}

	/**
	 * 移除行
	 *
	 * @param actions 移除规则
	 * @param reflow  移除后是否重排
	 * @return 页面布局操作序列
	 */
	public static RemoveResult<QTxtPage> removeLines(List<QTxtPage> pages, List<RemoveAction> actions, int reflow, PageSize pageSize) {
		RemoveResult<QTxtPage> removeResult = new TxtLineInfoRemover(pageSize).removeLines(pages, actions);

		// Reflow 1 rebuilds the pages with rebuildPages, and 2 repages from index 1 through
		// insertPagesAt with no break parameters. Any other value keeps the remover's pages as
		// they are.
		if (reflow == 1) {
			/* 移除后重排 */
			removeResult.pages = rebuildPages(removeResult.pages, pageSize);
		} else if (reflow == 2) {
			removeResult.pages = insertPagesAt(removeResult.pages, 1, null, pageSize);
		}

		return removeResult;
	}

	/**
	 * 页面绘制
	 *
	 * @param pageCanvas 页面Canvas
	 * @param pageInfo   页面数据
	 * @param drawers    行类型绘制器
	 */
	public static void drawPage(Canvas pageCanvas, QTxtPage pageInfo, RenderParam params, Map<Integer, ILineDrawer> drawers, FormatRenderConfig imageConfig) {
		QTxtRender.drawPage(pageCanvas, pageInfo, params, drawers, imageConfig);
	}

	private static void clearSpecialLineFlags(List<QTxtPage> pages) {
		// Only the last page is examined, from its last line back to the first line that is not a
		// special line, so hidden flags on special lines before that point stay set.
		if (pages != null && pages.size() > 0) {
			QTxtPage lastPage = pages.get(pages.size() - 1);
			List<QTextLineInfo> lines = lastPage.getLineInfos();
			if (lines.size() > 0) {
				for (int i = lines.size() - 1; i >= 0; i--) {
					QTextLineInfo line = lines.get(i);
					if (line instanceof QTextSpecialLineInfo) {
						QTextSpecialLineInfo specialLineInfo = (QTextSpecialLineInfo) line;
						if (specialLineInfo.isHidden()) {
							specialLineInfo.setHidden(false);
						}
					} else {
						break;
					}
				}
			}
		}
	}

}
