/*
 * Decides whether a drag becomes a page turn and supplies fixed timing values for the turn.
 * onTurnProgress records the first direction of movement away from the down point. It then flags
 * when the finger is now on the other side of that point. shouldStartTurn accepts a turn only if
 * the drag covers at least an eighth of the screen's width, or its height for direction 4, and the
 * flag is not set. onTurnCancel and onTurnFinished clear both fields, so the next gesture starts
 * fresh.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.utils.log.Logger;

/**
 * 默认翻页配置
 * 翻页是否成立：滑动距离不小于屏幕宽度（上下方向为高度）的1/8，且没有与起始方向相反
 */
public class DefaultTurnPageConfiguration implements ITurnPageConfiguration {
    /**
     * Set by the scrolling handlers while a gesture is in progress, and read by shouldStartTurn to
     * reject a turn.
     */
    protected boolean contrary2BeginningDirection = false;
    //左滑为方向1，右滑为方向2
    protected int beginningDirection = 0;

    @Override
    public boolean canTurnPage(int direction) {
        return true;
    }

    @Override
    public boolean isAnimating(int direction) {
        return true;
    }


    @Override
    public int getTurnDuration(int direction) {
        return getDuration(direction);
    }

    public int getDuration(int direction) {
        // Direction 1 gets 500 and every other direction gets 200. getTurnDuration and getEndPage
        // both return this value.
        if (direction == 1) {
            return 500;
        }
        return 200;
    }

    @Override
    public int getStartPage(int direction) {
        return 5;
    }

    @Override
    public int getEndPage(int direction) {
        return getDuration(direction);
    }

    @Override
    public boolean shouldStartTurn(int direction, PointF downPoint, PointF touchPoint, int width, int height) {

        Logger.info("TurnPageConfiguration", "triggerFlipTurnPageConfirmed,downPoint:" + downPoint + ",upPoint:" + touchPoint + ",width:" + width + ",height:" + height);

        boolean isDistanceOk = false;
        if (direction == 4) {//上下
            // Example: with a height of 1920 the threshold is 240, so a vertical drag of 250
            // passes and one of 230 does not.
            if (Math.abs(downPoint.y - touchPoint.y) >= height / 8f) {
                isDistanceOk = true;
            }
        } else {//左右
            if (Math.abs(downPoint.x - touchPoint.x) >= width / 8f) {
                isDistanceOk = true;
            }
        }
        Logger.info("TurnPageConfiguration", "isDistanceOk：" + isDistanceOk + ",contrary2BeginningDirection:" + contrary2BeginningDirection);
        if (isDistanceOk) {
            // A long enough drag is still refused if the finger has crossed back over the down
            // point.
            if (contrary2BeginningDirection) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public void onTurnProgress(int direction, PointF downPoint, PointF touchPoint, float percent, float verticalPercent, int mBaseOfWidth, int mBaseOfHeight) {
        // Directions 0 to 3 are handled as horizontal and 4 as vertical. Any other direction
        // leaves the state unchanged.
        switch (direction) {
            case 0:
            case 1:
            case 2:
            case 3:
                handleHorizontalScrolling(downPoint, touchPoint);
                break;
            case 4:
                handleVerticalScrolling(downPoint, touchPoint);
                break;
        }
    }

    private void handleVerticalScrolling(PointF downPoint, PointF touchPoint) {
        Logger.info("TurnPageConfiguration", "beginningDirection:" + beginningDirection + ",y:" + (touchPoint.y > downPoint.y));
        // The first movement off the down point fixes the direction: 1 for up, 2 for down. No
        // vertical movement leaves it at 0, so a later event can set it.
        if (this.beginningDirection == 0) {
            if (touchPoint.y > downPoint.y) {//下滑
                this.beginningDirection = 2;
            } else if (touchPoint.y < downPoint.y) {//上滑
                this.beginningDirection = 1;
            }
        } else {
            // Each event compares against the down point, not the previous point. So the flag
            // shows which side of the start the finger is on now, and it clears again if the
            // finger returns.
            if (touchPoint.y > downPoint.y) {//下滑
                if (this.beginningDirection == 2) {//动画起始方向一开始就是向下
                    this.contrary2BeginningDirection = false;
                } else if (this.beginningDirection == 1) {//动画起始方向一开始就是向上
                    this.contrary2BeginningDirection = true;
                }
            } else if (touchPoint.y < downPoint.y) {//上滑
                if (this.beginningDirection == 1) {//动画起始方向一开始就是向上
                    this.contrary2BeginningDirection = false;
                } else if (this.beginningDirection == 2) {//动画起始方向一开始就是向下
                    this.contrary2BeginningDirection = true;
                }
            }
        }
    }

    private void handleHorizontalScrolling(PointF downPoint, PointF touchPoint) {
        Logger.info("TurnPageConfiguration", "handleHorizontalScrolling,beginningDirection:" + beginningDirection + ",currentPoint.x:" + touchPoint.x + ",downPoint.x:" + downPoint.x);
        // Example: down at x=500, first move to x=480 sets direction 1. A later x=520 sets the
        // flag, and x=490 clears it again. x=500 changes nothing.
        if (this.beginningDirection == 0) {
            if (touchPoint.x > downPoint.x) {//右滑
                this.beginningDirection = 2;
            } else if (touchPoint.x < downPoint.x) {//左滑
                this.beginningDirection = 1;
            }
        } else {
            if (touchPoint.x > downPoint.x) {//右滑
                if (this.beginningDirection == 2) {//动画起始方向一开始就是向右
                    this.contrary2BeginningDirection = false;
                } else if (this.beginningDirection == 1) {//动画起始方向一开始就是向左
                    this.contrary2BeginningDirection = true;
                }
            } else if (touchPoint.x < downPoint.x) {//左滑
                if (this.beginningDirection == 1) {//动画起始方向一开始就是向左
                    this.contrary2BeginningDirection = false;
                } else if (this.beginningDirection == 2) {//动画起始方向一开始就是向右
                    this.contrary2BeginningDirection = true;
                }
            }
        }
    }

    @Override
    public void onTurnStart(int direction, PointF downPoint, PointF touchPoint) {

    }

    @Override
    public void onTurnCancel(int direction) {
        this.beginningDirection = 0;
        this.contrary2BeginningDirection = false;
    }

    @Override
    public void onTurnFinished() {
        this.beginningDirection = 0;
        this.contrary2BeginningDirection = false;
    }

    @Override
    public void resetTurn() {

    }

    @Override
    public Interpolator getInterpolator(int direction) {
        // Returns a new linear interpolator on each call, so progress over the turn is uniform.
        return new LinearInterpolator();
    }
}
