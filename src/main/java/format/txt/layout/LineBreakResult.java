/*
 * Collects, in insertion order, the lines produced by one layout pass, along with the pages built
 * from them. Both lists are created once and returned directly, so callers adding to getLines() or
 * getPages() change this result's own contents.
 */
package format.txt.layout;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.VisualPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 排版结构
 *
 */
public class LineBreakResult {//NOPMD

    private final List<QTextLine> lines = new ArrayList<>();

    private final List<VisualPage> pages = new ArrayList<>();

    private int pageIndex = 0;

    /**
     * 添加一行
     */
    public void addLine(QTextLine line) {
        lines.add(line);
    }

    /**
     * 根据行索引获取当前行
     */
    public QTextLine getLine(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getLineCount() - 1.
        return lines.get(index);
    }

    /**
     * 获取所有行
     */
    public List<QTextLine> getLines() {
        return lines;
    }

    /**
     * 这些行构建成的页
     */
    public List<VisualPage> getPages() {
        return pages;
    }

    public int getLineCount() {
        return lines.size();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
