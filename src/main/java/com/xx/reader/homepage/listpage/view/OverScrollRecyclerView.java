/*
 * Adds a rubber-band drag past the end of a RecyclerView. When the list cannot scroll further down
 * and the finger is above its down point, move events go to a three-state machine instead of
 * normal scrolling. IdleState waits for a mostly vertical move beyond an edge and records pointer,
 * offset and direction in shared start attributes. OverScrollingState drags translationY with
 * resistance and tracks velocity, and on up or cancel notifies an optional listener and hands over
 * to BounceBackState. BounceBackState animates back to the recorded offset and then returns to
 * idle.
 */
package com.xx.reader.homepage.listpage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.statistics.hook.view.HookRecyclerView;

public class OverScrollRecyclerView extends HookRecyclerView {
    /**
     * Drag speed in px per ms, written by OverScrollingState on qualifying moves and read when
     * bounce-back starts; nothing clears it between gestures.
     */
    private float overScrollVelocity;
    /**
     * Shared by all three states: IdleState fills it when an over-scroll begins,
     * OverScrollingState checks against it, BounceBackState animates back to its absOffset.
     */
    private final OverScrollStartAttributes overScrollStartAttributes = new OverScrollStartAttributes();
    private final RecyclerView recyclerView = this;


    protected static class OverScrollStartAttributes {
        int pointerId;
        float absOffset;
        boolean direction;

        @Override
        public String toString() {
            return "OverScrollStartAttributes{" +
                    "mPointerId=" + pointerId +
                    ", mAbsOffset=" + absOffset +
                    ", mDir=" + direction +
                    '}';
        }
    }

    /**
     * Scratch result of one move: current translationY, the Y change over the batched samples, and
     * whether that change is downward; each state owns its own instance.
     */
    protected static class MotionAttributes {
        float absOffset;
        float deltaOffset;
        boolean movingDown;

    }



    /**
     * Captured once per bounce-back, so the settle duration scales by the height read at that
     * moment.
     */
    private void initAnimationAttributes(View v, AnimationAttributes animationAttributes) {
        animationAttributes.property = View.TRANSLATION_Y;
        animationAttributes.startValue = v.getTranslationY();
        animationAttributes.viewHeight = v.getHeight();
    }


    protected static class AnimationAttributes {
        Property<View, Float> property;
        float startValue;
        float viewHeight;
    }

    /**
     * Compares pointer 0 now with its oldest batched sample; no history or a larger horizontal
     * change returns false, so only mostly vertical moves count. Ties count as vertical: dy 10 and
     * dx 10 pass.
     */
    private boolean calculateMotionAttributes(View v, MotionAttributes motionAttributes, MotionEvent event) {
        int historySize = event.getHistorySize();
        if (historySize == 0) {
            return false;
        }
        float dy = event.getY(0) - event.getHistoricalY(0, 0);
        float dx = event.getX(0) - event.getHistoricalX(0, 0);
        if (Math.abs(dy) < Math.abs(dx)) {
            return false;
        }

        motionAttributes.absOffset = v.getTranslationY();
        motionAttributes.deltaOffset = dy;
        motionAttributes.movingDown = dy > 0;
        return true;
    }

    private float touchDownX = 0;
    private float touchDownY = 0;

    public OverScrollRecyclerView(Context context) {
        this(context,null);
    }

    public OverScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStates();
        setOverScrollMode(OVER_SCROLL_NEVER);

    }

    private BounceBackState bounceBackState;

    private OverScrollingState overScrollingState;
    private IdleState idleState;

    /**
     * Must run before any touch event or setIOverScroll call, since both dereference these states;
     * idle is the starting state.
     */
    private void initStates() {
        bounceBackState = new BounceBackState();
        overScrollingState = new OverScrollingState();
        idleState = new IdleState();
        currentState = idleState;

        enableOverScroll();
    }

    private boolean isAtBottom(View v) {
        return !v.canScrollVertically(1);
    }

    private boolean isAtTop(View v) {
        return !v.canScrollVertically(-1);
    }

    private IDecoratorState currentState;

    /**
     * The new state becomes current before its onEnter runs, so anything onEnter triggers already
     * sees it as current.
     */
    private void switchState(IDecoratorState iDecoratorState) {
        IDecoratorState perviousState = this.currentState;
        currentState = iDecoratorState;
        currentState.onEnter(perviousState);
    }

    /**
     * The result of onMoveTouchEvent becomes the consumed flag of onTouchEvent; the result of
     * onUpTouchEvent is ignored there.
     */
    protected interface IDecoratorState {

        boolean onMoveTouchEvent(MotionEvent event);

        /**
         * 手指抬起时 松开对view的控制
         * @param motionEvent
         * @return
         */
        boolean onUpTouchEvent(MotionEvent motionEvent);
        void onEnter(IDecoratorState previousState);
    }

    class IdleState implements IDecoratorState {
        private final MotionAttributes motionAttributes = new MotionAttributes();

        @Override
        public boolean onMoveTouchEvent(MotionEvent event) {
            Log.d("滑动测试","IdleState handleMoveTouchEvent ");
            if (!calculateMotionAttributes(recyclerView, motionAttributes, event)) {
                return false;
            }
            if ((isAtTop(recyclerView) && motionAttributes.movingDown)
                    ||
                    (isAtBottom(recyclerView) && !motionAttributes.movingDown)) {
                // Recorded before switching because the over-scrolling state measures every later
                // move against these values; the same event is then forwarded so this move already
                // shifts the view.
                overScrollStartAttributes.pointerId = event.getPointerId(0);
                overScrollStartAttributes.absOffset = motionAttributes.absOffset;
                overScrollStartAttributes.direction = motionAttributes.movingDown;
                Log.d("滑动测试","IdleState handleMoveTouchEvent 滑动状态切换");
                switchState(overScrollingState);
                return overScrollingState.onMoveTouchEvent(event);

            }
            Log.d("滑动测试","在RecyclerView顶部但不能下拉 或 在RecyclerView底部但不能上拉");
            return false;
        }

        @Override
        public boolean onUpTouchEvent(MotionEvent motionEvent) {
            return false;
        }

            @Override
            public void onEnter(IDecoratorState previousState) {

            }
        }

    /**
     * Runs one animation on entry that returns translationY to the start offset, swallowing moves
     * meanwhile, and goes back to idle when the animation ends.
     */
    class BounceBackState implements IDecoratorState , Animator.AnimatorListener , ValueAnimator.AnimatorUpdateListener {
        private final Interpolator interpolator = new DecelerateInterpolator();
        final View viewRecyclerView = recyclerView;
        /**
         * With these factors, velocity v px/ms gives t = |v|/2 ms and a coast of v²/4 px in the
         * direction of v. For v = 4 that is 2 ms and 4 px.
         */
        private final float decayFactor = -2.0f;
        private final float springFactor = -4.0f;

        private final AnimationAttributes animationAttributes = new AnimationAttributes();

        /**
         * Zero velocity, or velocity against the starting direction (a positive v after an upward
         * start), settles at once. Otherwise it coasts, then settles: v = -6 px/ms from offset -40
         * gives t = 3 ms and endOffset -40 - 9 = -49, followed by a settle from -49.
         */
        private Animator createBounceBackAnimator() {

            initAnimationAttributes(viewRecyclerView, animationAttributes);
            Animator bounceBackAnimator = null;
            final float velocity = OverScrollRecyclerView.this.overScrollVelocity;
            if (velocity == 0) {
                bounceBackAnimator = createSettleAnimator(animationAttributes.startValue);
            } else if ((velocity < 0 && overScrollStartAttributes.direction)
                    ||
                    (velocity > 0 && !overScrollStartAttributes.direction)) {
                bounceBackAnimator = createSettleAnimator(animationAttributes.startValue);
            } else {
                float t = (0 - Math.abs(velocity)) / decayFactor;
                if (t < 0) {
                    t = 0;
                }
                float s2 = -velocity * Math.abs(velocity) / springFactor;
                float endOffset = animationAttributes.startValue + s2;
                ObjectAnimator delayedAnimator = createDelayedAnimator(viewRecyclerView, (int) t, endOffset);
                ObjectAnimator settleAnimator = createSettleAnimator(endOffset);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(delayedAnimator, settleAnimator);
                bounceBackAnimator = animatorSet;
            }
            return bounceBackAnimator;
        }

        /**
         * Duration is 800 ms per full view height of offset, never under 200 ms: offset -490 on a
         * 980 px view gives 400 ms, while -49 gives 40 and so 200. oldOffset sets only the
         * duration; the single-value ofFloat runs from the current translationY to the start
         * absOffset.
         */
        private ObjectAnimator createSettleAnimator(float oldOffset) {

            float speed = Math.abs(oldOffset) / animationAttributes.viewHeight;
            float oldT = speed * 800;

            ObjectAnimator property = ObjectAnimator.ofFloat(viewRecyclerView, animationAttributes.property,
                    overScrollStartAttributes.absOffset);
            property.setDuration(Math.max((int) oldT, 200));
            property.setInterpolator(interpolator);
            property.addUpdateListener(this);
            return property;
        }

        /**
         * Moves translationY to endOffset over dur ms; dur comes from (int) t, so a coast under 1
         * ms, such as v = 1.5 giving 0.75, gets 0 ms.
         */
        private ObjectAnimator createDelayedAnimator(View view, int dur, float endOffset) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, animationAttributes.property, endOffset);
            animator.setDuration(dur);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }

        /**
         * Reported as consumed, so onTouchEvent skips super and the list does not scroll during
         * the animation.
         */
        @Override
        public boolean onMoveTouchEvent(MotionEvent event) {
            Log.d("滑动测试","BounceBackState handleMoveTouchEvent ");
            return true;
        }

        @Override
        public boolean onUpTouchEvent(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onEnter(IDecoratorState previousState) {

            final Animator animator = createBounceBackAnimator();
            animator.addListener(this);
            animator.start();
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        /**
         * The listener sits on the whole set, so this fires after both steps; Animator.cancel also
         * ends here, since it calls onAnimationEnd after onAnimationCancel.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            switchState(idleState);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

        }
    }

    /**
     * Follows the finger while over-scrolled and leaves on finger up, on a pointer change, or when
     * the drag returns past the start offset.
     */
    class OverScrollingState implements IDecoratorState {

        private final MotionAttributes motionAttributes = new MotionAttributes();
        private IOverScroll overScrollListener;
        /**
         * A move in the starting direction is halved, one back toward rest is applied in full:
         * after an upward start, dy -30 moves the view -15, dy +30 moves it +30.
         */
        private final float sameDirectionFactor = 2.0f;
        private final float oppositeDirectionFactor = 1.0f;

        /**
         * The listener runs before bounce-back begins, so it sees the view at its dragged offset.
         */
        @Override
        public boolean onUpTouchEvent(MotionEvent motionEvent) {
            Log.d("滑动测试","OverScrollingState handleUpTouchEvent  event "+motionEvent.getAction());
            if(overScrollListener!=null){
                overScrollListener.onOverScroll(motionEvent);
            }
            switchState(bounceBackState);
            return false;
        }



        @Override
        public boolean onMoveTouchEvent(MotionEvent event) {
            final OverScrollStartAttributes startAttributes = overScrollStartAttributes;
            final View view = recyclerView;
            Log.d("滑动测试","OverScrollingState handleMoveTouchEvent "+startAttributes+" event "+event.getAction());
            if (startAttributes.pointerId != event.getPointerId(0)) {
                switchState(bounceBackState);
                return true;
            }
            // Unmeasurable or mostly horizontal moves are still consumed so the list does not
            // scroll underneath.
            if (!calculateMotionAttributes(view, motionAttributes, event)) {
                return true;
            }

            float deltaOffset = motionAttributes.deltaOffset;
            float force = (motionAttributes.movingDown == startAttributes.direction)
                    ?
                    sameDirectionFactor : oppositeDirectionFactor;
            deltaOffset /= force;

            float newOffset = motionAttributes.absOffset + deltaOffset;

            Log.d("滑动测试","deltaOffset "+deltaOffset +" mMoveAttr.mAbsOffset "+motionAttributes.absOffset +"  mMoveAttr.mDeltaOffset "+motionAttributes.deltaOffset+" mMoveAttr.mAbsOffset "+motionAttributes.absOffset+" newOffset "+newOffset);

            // Crossing back over the start offset ends the over-scroll: for an upward start at 0,
            // a view at -15 with dy +40 gives newOffset 25 ≥ 0, so it snaps to 0 and goes idle.
            if ((startAttributes.direction && !motionAttributes.movingDown
                    && newOffset <= startAttributes.absOffset)
                    ||
                    (!startAttributes.direction && motionAttributes.movingDown
                            && newOffset >= startAttributes.absOffset)) {
                applyTranslationWithOffset(view, startAttributes.absOffset, event);
                switchState(idleState);
                return true;
            }


            if (view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }

            // dt spans the same batched samples dy was measured over; with dt 0 the previous
            // velocity is kept.
            final long dt = event.getEventTime() - event.getHistoricalEventTime(0);
            if (dt > 0) {
                overScrollVelocity = deltaOffset / dt;
            }

            // Only negative offsets are applied, so the view is shifted up here and a positive
            // newOffset leaves translationY as it was.
            if (newOffset < 0) {
                applyTranslation(view, newOffset);
            }
            return true;
        }

            @Override
            public void onEnter(IDecoratorState previousState) {

            }

        }

    private void applyTranslation(View v, float newOffset) {
        v.setTranslationY(newOffset);
    }

    /**
     * offsetLocation adds newOffset - y to every pointer, so afterwards pointer 0's y equals
     * newOffset.
     */
    private void applyTranslationWithOffset(View v, float newOffset, MotionEvent event) {
        v.setTranslationY(newOffset);
        event.offsetLocation(0, newOffset - event.getY(0));
    }

    /**
     * Turns off the platform edge glow so the translation drag is the only over-scroll effect;
     * runs at construction and on each attach.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableOverScroll() {
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
    }


    /**
     * 列表无法继续向下滚动时，由当前状态处理上拉与抬起事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("滑动测试","onTouchEvent ");
        // Recorded before the scroll check so the down point is known even if the list reaches its
        // end mid-gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        // While content remains below, the list scrolls normally and the states see nothing, not
        // even up or cancel.
        if (recyclerView.canScrollVertically(1)) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float moveX = event.getX();

                // Only moves above the ACTION_DOWN point go to the state. touchDownY is updated
                // by every down.
                if (moveY - touchDownY < 0) {
                    return currentState.onMoveTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
               // UP and CANCEL both release through the current state, and then reach super.
               currentState.onUpTouchEvent(event);
               break;
            case MotionEvent.ACTION_CANCEL:
                currentState.onUpTouchEvent(event);
                break;
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void disableOverScroll() {
        recyclerView.setOnTouchListener(null);
        recyclerView.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disableOverScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        enableOverScroll();
    }
    /**
     * The over-scrolling state always exists after construction, so this can be called any time;
     * null removes the listener, which onUpTouchEvent checks for.
     */
    public void setIOverScroll(IOverScroll overScroll){
         overScrollingState.overScrollListener =overScroll;
    }
    public interface IOverScroll{
        void onOverScroll(MotionEvent event);
    }
}
