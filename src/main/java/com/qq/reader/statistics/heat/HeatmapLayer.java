/*
 * Draws a heatmap over other content as a non-interactive View. showHeatmap stores the data time,
 * DAU and a copy of the per-view list, then invalidates. onDraw draws the two header lines and,
 * for each entry, an outline when visible and a translucent fill coloured by its ratio with its
 * label. clearHeatmap sets the list to null, which makes onDraw skip everything, header included.
 * The two nested classes only hold that state.
 */
package com.qq.reader.statistics.heat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.qq.reader.statistics.selector.R;
import com.qq.reader.statistics.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热图绘制层：显示数据时间、DAU以及各View的热区
 */
public class HeatmapLayer extends View {
    private PageHeatmapInfo heatmapInfo = new PageHeatmapInfo();
    /**
     * Used for both text and rectangle outlines; its STROKE style is why visible entries get an
     * outline instead of a solid box.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint();


    public HeatmapLayer(Context context) {
        super(context);
        initPaints(context);
    }

    public HeatmapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public HeatmapLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.text_size_normal));
        textPaint.setColor(ContextCompat.getColor(context, R.color.spd_selector_text_color_normal));

        fillPaint.setStyle(Paint.Style.FILL);
        this.setEnabled(false);//仅绘制，无手势消费
    }

    public void clearHeatmap(){
        heatmapInfo.setDataTime("");
        heatmapInfo.setDau("");
        heatmapInfo.setViewInfos(null);
        invalidate();
    }

    /**
     * The list's contents are copied but its elements are shared, so changing an entry afterwards
     * shows on the next redraw.
     */
    public void showHeatmap(String dataTime, String DAU, List<ViewHeatmapInfo> infos) {
        this.heatmapInfo.setDataTime(dataTime);
        this.heatmapInfo.setDau(DAU);
        this.heatmapInfo.setViewInfos(infos);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heatmapInfo != null && heatmapInfo.getViewInfos() != null) {
            try {
                // Header lines sit at fixed baselines 100 and 200 pixels from the top, at x 0.
                canvas.drawText("数据时间：" + heatmapInfo.dataTime, 0, 100, textPaint);
                canvas.drawText("DAU：" + heatmapInfo.dau, 0, 200, textPaint);
                for (ViewHeatmapInfo viewHeatmap : heatmapInfo.getViewInfos()) {
                    if (viewHeatmap.isVisible()) {//画边框
                        canvas.drawRect(viewHeatmap.getBounds(), textPaint);
                    }
                    // An entry with ratio 0 or an empty label gets no fill and no label, only the
                    // outline if visible.
                    if (viewHeatmap.getRatio() != 0 && !TextUtils.isEmpty(viewHeatmap.getLabel())) {
                        fillPaint.setColor(ColorUtil.blend(Color.GREEN,Color.YELLOW,Color.RED,viewHeatmap.getRatio()));//热区颜色
                        fillPaint.setAlpha(153);//约60%不透明
                        canvas.drawRect(viewHeatmap.getBounds(), fillPaint);
                        // textPaint keeps the default left alignment, so the label starts at the
                        // centre of the bounds rather than being centred on it.
                        canvas.drawText(viewHeatmap.getLabel(), viewHeatmap.getBounds().centerX(), viewHeatmap.getBounds().centerY(), textPaint);
                    }
                }
            } catch (Exception e) {
                // Any exception stops drawing the remaining entries for this frame; the stack
                // trace is printed and nothing is rethrown.
                e.printStackTrace();
            }
        }
    }

    static class PageHeatmapInfo {
        private String dataTime = "";//数据时间
        private String dau = "";
        private List<ViewHeatmapInfo> viewInfos = null;

        List<ViewHeatmapInfo> getViewInfos() {
            return viewInfos;
        }

        void setDau(String dau) {
            this.dau = dau;
        }

        void setDataTime(String dataTime) {
            this.dataTime = dataTime;
        }

        /**
         * Reuses one ArrayList across non-null calls; null drops it, so the next non-null call
         * allocates a new list.
         */
        void setViewInfos(List<ViewHeatmapInfo> viewInfos) {
            if (viewInfos != null) {
                if (this.viewInfos == null){
                    this.viewInfos = new ArrayList<>();
                }
                this.viewInfos.clear();
                this.viewInfos.addAll(viewInfos);
            } else {
                this.viewInfos = null;
            }
        }
    }

    static class ViewHeatmapInfo {
        private Rect bounds = new Rect();
        private String label = "";
        //热点次数占比
        private float ratio = 0;
        private boolean visible = false;

        float getRatio() {
            return ratio;
        }

        Rect getBounds() {
            return bounds;
        }

        String getLabel() {
            return label;
        }

        boolean isVisible() {
            return visible;
        }

        void setVisible(boolean visible) {
            this.visible = visible;
        }

        void setRatio(float ratio) {
            this.ratio = ratio;
        }

        /**
         * Copies the coordinates into the owned Rect, so later changes to the caller's Rect do not
         * move the entry.
         */
        void setBounds(Rect bounds) {
            this.bounds.set(bounds);
        }

        void setLabel(String label) {
            this.label = label;
        }
    }
}
