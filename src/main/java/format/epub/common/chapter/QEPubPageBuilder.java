/*
 * Lays out an XHTML file model into a list of EPUB pages. The constructor wires one formatter,
 * paint context and render kit around a single render config. Each layoutPages call first pushes
 * the current page geometry into the paint context and kit. It then builds a word cursor at the
 * requested start and has the formatter fill pages one after another, each starting at the
 * previous page's end cursor. All pages from one call share one extra-info object.
 */
package format.epub.common.chapter;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.epublib.QEpubPageExInfo;
import com.ixlefen.reader.engine.repage.insert.EpubFormatHookInfo;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.text.model.ZLTextModel;
import format.epub.paint.ZLAndroidPaintContext;
import format.epub.view.QEPubFormatter;
import format.epub.view.QEPubRenderKit;
import format.epub.view.ZLTextParagraphCursor;
import format.epub.view.ZLTextWordCursor;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面构建工具
 */
public class QEPubPageBuilder {
    final private ZLAndroidPaintContext paintContext;
    private FormatRenderConfig renderConfig;
    final private QEPubFormatter formatter;

    private final QEPubRenderKit renderKit;

    public QEPubPageBuilder(FormatRenderConfig renderConfig) {
        this.renderConfig = renderConfig;
        formatter = new QEPubFormatter(renderConfig);
        paintContext = new ZLAndroidPaintContext(ReaderRunTime.getInstance().getAppContext(), renderConfig);

        renderKit = new QEPubRenderKit(paintContext, renderConfig);
        // The formatter gets the kit built on this same paint context, so geometry set on the
        // paint context in layoutPages reaches the formatter.
        formatter.setRenderKit(renderKit);

        formatter.setLayoutMode(2);
    }

    /**
     * 排版成页
     *
     * @param sourceModel         源文档
     * @param paraindex           开始段落
     * @param elemIndex           开始元素
     * @param charIndex           开始字符
     * @param layoutParamsHashMap 排版参数
     * @param formatHookInfo      中插信息
     * @return 页面列表
     */
    public List<QEPubPage> layoutPages(XHtmlFileModel sourceModel, int paraindex, int elemIndex,
                                       int charIndex, Map<Integer, LineBreakParams> layoutParamsHashMap,
                                       @Nullable EpubFormatHookInfo formatHookInfo) {
        // 更新绘制上下文配置
        final int viewWidth = renderConfig.getPageConfig().getViewWidth();
        final int marginleft = renderConfig.getPageConfig().getMarginLeft();
        final int marginright = renderConfig.getPageConfig().getMarginRight();
        final int viewHeight = renderConfig.getPageConfig().getViewHeight();
        final int textAreaHeight = viewHeight - renderConfig.getPageConfig().getMarginTop() - renderConfig.getPageConfig().getMarginBottom();
        // Geometry is read from the config on every call, so page size or margin changes made
        // after construction take effect. Text width is the view width minus the left and right
        // margins, e.g. 1080 - 40 - 40 = 1000; the height likewise drops the top and bottom
        // margins.
        paintContext.setViewSize(viewWidth - marginleft - marginright, textAreaHeight, 0,
                viewWidth, viewHeight, marginleft, marginright);
        renderKit.updateConfig();

        List<QEPubPage> pages = new ArrayList<>();
        if (formatter == null) {
            return pages;
        }
        try {
            final ZLTextModel sourceTxtModel = sourceModel.textModel;

            // 排版游标
            ZLTextParagraphCursor paragraphCursor = ZLTextParagraphCursor.create(sourceTxtModel, paraindex);
            ZLTextWordCursor cursor = new ZLTextWordCursor(paragraphCursor);
            cursor.moveTo(elemIndex, charIndex);

            // 页面A，数据复用
            QEPubPage currentPage = new QEPubPage();
            QEpubPageExInfo ex = new QEpubPageExInfo(sourceModel, renderConfig);
            currentPage.setExInfo(ex);

            // The start cursor is rebuilt from the indices the first cursor actually reached after
            // moveTo, and it becomes the first page's start.
            ZLTextParagraphCursor paragraph = ZLTextParagraphCursor.create(sourceTxtModel, cursor.getParagraphIndex());
            ZLTextWordCursor startCursor = new ZLTextWordCursor(paragraph);
            startCursor.moveTo(cursor.getElementIndex(), cursor.getCharIndex());
            currentPage.reset(startCursor);
            // The loop ends only when the formatter marks a page as last and reports no special
            // lines left; a last page with special lines pending still gets a following page. The
            // counter i tells the formatter which page it is formatting.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                formatter.formatPage(currentPage, sourceModel.getFileIndex(), layoutParamsHashMap, formatHookInfo, i);
                currentPage.setFileIndex(sourceModel.getFileIndex());
                pages.add(currentPage);
                if (currentPage.isLastPage()) {
                    if (formatter.isSpecialLinesEmpty()) {
                        break;
                    }
                }
                // 页面B，复用页面A
                QEPubPage nPage = new QEPubPage();
                nPage.setExInfo(ex);
                nPage.reset(currentPage.getEndCursor());
                currentPage = nPage;
            }
        } catch (Exception e) {
            // A failure is only printed, and the pages formatted before it are still returned, so
            // callers can receive a partial list.
            e.printStackTrace();
        }
        return pages;
    }

    /**
     * 从章节开头开始排版成页
     *
     * @param sourceModel         源文档
     * @param layoutParamsHashMap 排版参数
     * @param formatHookInfo      中插信息
     * @return 页面列表
     */
    public List<QEPubPage> layoutPagesFromStart(XHtmlFileModel sourceModel, Map<Integer, LineBreakParams> layoutParamsHashMap,
                                                @Nullable EpubFormatHookInfo formatHookInfo) {
        return layoutPages(sourceModel, 0, 0, 0, layoutParamsHashMap, formatHookInfo);
    }
}
