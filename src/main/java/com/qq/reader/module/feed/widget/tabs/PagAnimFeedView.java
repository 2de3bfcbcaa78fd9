/*
 * A PAG animation view that, as one part of a combined indicator, follows the pager by moving its
 * left margin to the tab being scrolled toward, and plays once on highlighted tabs.
 * updatePositions stores the tab positions. onPageScrolled picks the nearer tab and passes its a
 * value as the margin to updateMarginAndVisibility. That method acts only when the margin changes
 * and both the highlight list and ConstraintLayout params are available.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import org.libpag.PAGView;

public class PagAnimFeedView extends PAGView implements ICombinationIndicator {
    private String pagFileUrl;
    private List<PositionData> positions;
    private final Context context;
    private List<Integer> highlightPositions;
    private ConstraintLayout.LayoutParams layoutParams;

    public PagAnimFeedView(Context context) {
        super(context);
        this.context = context;
        this.pagFileUrl = "";
    }

    @Override
    public void updatePositions(List<PositionData> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        PositionData current = FragmentContainerHelper.getImitativePositionData(positions, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positions, position + 1);
        // Here exactly 0.5 already counts as the next tab; e.g. scrolling from tab 2 at offset 0.6
        // uses tab 3's a value.
        if (positionOffset >= 0.5) {
            updateMarginAndVisibility(next.a, position + 1);
            return;
        }
        updateMarginAndVisibility(current.a, position);
    }

    private void updateMarginAndVisibility(int leftMargin, int position) {
        // The params are cached on first use; under any other parent type they stay null and the
        // view never moves.
        if (layoutParams == null && getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        }
        if (layoutParams == null || highlightPositions == null) {
            return;
        }
        boolean validPosition = highlightPositions.contains(position);
        // Acting only on a changed margin keeps repeated scroll callbacks within one half from
        // restarting playback, so a change to highlightPositions alone waits for the next margin
        // change.
        if (layoutParams.leftMargin != leftMargin) {
            layoutParams.leftMargin = leftMargin;
            setLayoutParams(layoutParams);
            if (validPosition) {
                setVisibility(VISIBLE);
                setRepeatCount(1);
                play();
            } else {
                // A hidden tab also sets progress back to 0 and flushes, so the next play starts
                // from the first frame.
                setVisibility(GONE);
                stop();
                setProgress(0.0);
                flush();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setPagFileUrl(String pagFileUrl) {
        this.pagFileUrl = pagFileUrl;
    }

    public void setPosition(List<Integer> position) {
        this.highlightPositions = position;
    }
}
