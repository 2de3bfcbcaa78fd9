/*
 * Deprecated callbacks for a custom page-turn effect, keyed by an int turn action. The host
 * decides whether a drag between two points starts a turn, receives progress with offsets and view
 * bounds, and handles finish, cancel and reset. It also supplies start and end pages, duration and
 * whether turning is allowed.
 */
package com.ixlefen.reader.framework.setting;

import android.graphics.PointF;
import android.view.animation.Interpolator;

@Deprecated
public interface ITurnPageConfiguration {

    int getStartPage(int turnAction);

    int getEndPage(int turnAction);

    boolean shouldStartTurn(int turnAction, PointF from, PointF to, int maxWidth, int maxHeight);

    boolean isAnimating(int turnAction);

    void onTurnStart(int turnAction, PointF from, PointF to);

    void onTurnProgress(int turnAction, PointF from, PointF to, float xOffset, float yOffset,
                        int maxWidth, int maxHeight);

    void onTurnFinished();

    void onTurnCancel(int turnAction);

    void resetTurn();

    boolean canTurnPage(int pageTurnAction);

    int getTurnDuration(int pageTurnAction);

    /**
     * 返回自定义动画的插值函数
     */
    Interpolator getInterpolator(int turnAction);
}
