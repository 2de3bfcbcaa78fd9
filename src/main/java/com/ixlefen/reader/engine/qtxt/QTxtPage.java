/*
 * Holds the lines placed on one text page plus the state used to decide whether another fits: used
 * height, a paragraph index and a full flag. The line list is an ArrayList subclass that keeps a
 * separate special-line list in step and attaches each special line to this page as it is added.
 * canAddLine is the fit check QTxtPageAdder runs before appending.
 */
package com.ixlefen.reader.engine.qtxt;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QTxtPage extends QTextPage {
    /**
     * Order follows when each special line was added, not its index in lineInfos.
     */
    private final List<QTextSpecialLineInfo> specialLines = new ArrayList<>();
    private boolean full;
    /**
     * Running y of the next line, in the units of the region and margins; 0 means no check has run
     * on this page yet.
     */
    private float usedHeight;
    /**
     * Zero only for an empty page; while it is zero the first ordinary line gets no baseline added
     * in canAddLine.
     */
    private int paraIndex;

    /**
     * Only the overridden add, addAll and remove methods and removeAll update specialLines; set,
     * clear and iterator removal go straight to the ArrayList and leave specialLines out of step.
     */
    protected List<QTextLineInfo> lineInfos = new ArrayList<QTextLineInfo>() {
        @Override
        public boolean addAll(@NonNull Collection<? extends QTextLineInfo> c) {
            for(QTextLineInfo info : c) {
                if(info instanceof QTextSpecialLineInfo) {
                    QTextSpecialLineInfo sp = (QTextSpecialLineInfo)info;
                    sp.onPageAttached(QTxtPage.this);
                    QTxtPage.this.specialLines.add(sp);
                }
            }

            return super.addAll(c);
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> c) {
            // Each special element of c is dropped from specialLines, one occurrence each, whether
            // or not it was in lineInfos.
            boolean result = super.removeAll(c);

            for(Object obj : c) {
                if(obj instanceof QTextSpecialLineInfo) {
                    QTxtPage.this.specialLines.remove(obj);
                }
            }

            return result;
        }

        @Override
        public boolean remove(@Nullable Object o) {
            boolean result = super.remove(o);
            if(o instanceof QTextSpecialLineInfo) {
                QTxtPage.this.specialLines.remove(o);
            }

            return result;
        }

        @Override
        public boolean add(QTextLineInfo info) {
            if(info instanceof QTextSpecialLineInfo) {
                QTextSpecialLineInfo s = (QTextSpecialLineInfo)info;
                s.onPageAttached(QTxtPage.this);
                QTxtPage.this.specialLines.add(s);
            }

            return super.add(info);
        }

        @Override
        public QTextLineInfo remove(int index) {
            QTextLineInfo info = super.remove(index);
            if(info instanceof QTextSpecialLineInfo) {
                QTxtPage.this.specialLines.remove(info);
            }

            return info;
        }

        @Override
        public boolean addAll(int index, @NonNull Collection<? extends QTextLineInfo> c) {
            for(QTextLineInfo info : c) {
                if(info instanceof QTextSpecialLineInfo) {
                    QTextSpecialLineInfo s = (QTextSpecialLineInfo)info;
                    s.onPageAttached(QTxtPage.this);
                    QTxtPage.this.specialLines.add(s);
                }
            }

            return super.addAll(index, c);
        }

        @Override
        public void add(int index, QTextLineInfo element) {
            if(element instanceof QTextSpecialLineInfo) {
                QTextSpecialLineInfo s = (QTextSpecialLineInfo)element;
                s.onPageAttached(QTxtPage.this);
                QTxtPage.this.specialLines.add(s);
            }

            super.add(index, element);
        }
    };

    public QTxtPage() {
    }

    private float computeLineHeight(QTextLineInfo info) {
        // Special lines report their own height; ordinary lines use the global lineHeightScale
        // times the width ratio, e.g. 1.2 * 20 = 24.
        return info instanceof QTextSpecialLineInfo?info.getLineHeight():LayoutSetting.lineHeightScale * info.getTextLine().getWidthRatio();
    }

    /**
     * True when every line is of the special type, and also for an empty page.
     */
    private boolean allLinesEndParagraph() {
        boolean result = true;

        for(QTextLineInfo info : this.lineInfos) {
            result &= info.getTextLine().isSpecialLineType();
        }

        return result;
    }

    @Override
    public int getLineCount() {
        return this.lineInfos.size();
    }

    @Override
    @Nullable
    public QTextLineInfo getLineInfo(int index) {
        return index >= 0 && index < this.getLineCount()?this.lineInfos.get(index):null;
    }

    @Override
    public List<QTextLineInfo> getLineInfos() {
        return this.lineInfos;
    }

    @Override
    public List<QTextSpecialLineInfo> getSpecialLineInfos() {
        return this.specialLines;
    }

    public boolean canAddLine(QTextLineInfo info, int[] paintableRegion, Rect margins) {
        // A special-type line can join only a page whose lines are all special-type, so it never
        // follows ordinary text on one page.
        if(info.getTextLine().isSpecialLineType() && !this.allLinesEndParagraph()) {
            return false;
        } else if(this.full) {
            return false;
        } else {
            float height = this.computeLineHeight(info);
            // Clamped so a single line never asks for more than the region height minus both
            // margins.
            height = Math.min((float)(paintableRegion[1] - margins.top - margins.bottom), height);
            // The baseline gap is added once the page has lines, or for a special-type line even
            // on an empty page.
            if(this.paraIndex != 0) {
                height += info.getTextLine().getBaseline();
            } else if(info.getTextLine().isSpecialLineType()) {
                height += info.getTextLine().getBaseline();
            }

            // Side effect: the first check on an empty page sets usedHeight to the top margin,
            // even if the line is then rejected.
            if(this.usedHeight == 0.0F) {
                this.usedHeight = (float)margins.top;
            }

            float lineHeight = info.getLineHeight();
            // A full-screen line is resized to the region height and accepted only on an empty
            // page, with usedHeight reset to 0.
            if(info.isFullScreen()) {
                if(lineHeight != (float)paintableRegion[1]) {
                    info.getTextLine().setLineHeight((float)paintableRegion[1]);
                }

                if(!this.getLineInfos().isEmpty()) {
                    return false;
                } else {
                    this.usedHeight = 0.0F;
                    return true;
                }
            } else {
                // Example: region height 1000, bottom margin 40, usedHeight 900 and height 50 plus
                // baseline 10 give 960 <= 960, so the line fits.
                return this.usedHeight + height <= (float)(paintableRegion[1] - margins.bottom);
            }
        }
    }

    public float getUsedHeight() {
        return this.usedHeight;
    }

    public boolean isFull() {
        return this.full;
    }

    public boolean hasLines() {
        return this.getLineInfos().size() > 0;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public void setUsedHeight(float usedHeight) {
        this.usedHeight = usedHeight;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }
}
