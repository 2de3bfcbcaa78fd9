/*
 * Shows a non-negative integer as a row of ImageView digits, each backed by a tinted drawable
 * whose level, 0 to 9, picks the glyph shown through getCurrent. setValue resizes the children to
 * the number's digit count, adding or removing at the front so the units digit stays last. It then
 * either sets every digit at once or animates each digit upward from its stored level. Each digit
 * view carries two tags, its drawable and its current level; animations read the level as their
 * start and rewrite it every frame. When the digit count changes, the length listener is called
 * later through post.
 */
package com.qq.reader.view.numbers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

/**
 * 图标形式显示图书时长数据的View
 */
public class WeekReadTimeView extends HookLinearLayout implements IRefreshNum, INumSourceProvider {

    /**
     * A value of -1 means nothing has been shown yet; init replaces it with 0 at once.
     */
    private int currentValue = -1;

    /**
     * Optional; it is told about changes in the digit count only, not about every new value.
     */
    private IOnNumLengthChangeListener lengthListener;

    private int dataColor;
    private Context context;
    /**
     * Colors are applied when a digit drawable is created, so changing this later affects only
     * digits added afterwards.
     */
    private DataComponent dataComponent;

    private void init(Context context) {
        this.context = context;

        // Starts with the normal and colorful skin colors and with colorful mode off. The
        // setValue(0) that follows gives one digit showing 0 without animation, because number is
        // 0.
        dataComponent = new DataComponent(getResources().getColor(R.color.skin_set_bookshelf_reading_duration_content_normal_color), getResources().getColor(R.color.skin_set_bookshelf_reading_duration_content_colorful_color), false);

        /**设置显示数据的颜色**/
        dataColor = getDataComponentColor();

        //设置默认值
        setValue(0);
    }

    /**
     * A mutable color holder reachable through getDataComponent; useColorful chooses which of the
     * two colors new digits get.
     */
    public class DataComponent {

        /**
         * 数字的颜色
         **/
        int normalColor;

        /**
         * 特殊状态下的颜色
         **/
        int colorfulColor;

        /**
         * true:特殊状态
         **/
        boolean useColorful;

        public DataComponent(int normalColor, int colorfulColor, boolean useColorful) {
            this.normalColor = normalColor;
            this.colorfulColor = colorfulColor;
            this.useColorful = useColorful;
        }
    }

    /**
     * Negative values and repeats of the current value are ignored, so no views change and the
     * listener is not called.
     */
    public void setValue(int number) {
        if (number < 0) {
            return;
        }

        if (number == this.currentValue) {
            // 值没变化
            return;
        }
        int oldCount;
        // On the first value the old length counts as 0, so the listener sees 0 to n.
        if (currentValue < 0) {
            //第一次
            oldCount = 0;
        } else {
            oldCount = String.valueOf(currentValue).length();
        }
        // Example: going from 99 to 100 gives oldCount 2 and curCount 3.
        final int curCount = String.valueOf(number).length();

        // Must run before currentValue is overwritten, because updateDigits compares the new value
        // with the old one to choose between animating and setting.
        updateDigits(number, currentValue);
        currentValue = number;

        if (lengthListener != null && oldCount != curCount) {
            final int lengthBefore = oldCount;
            // The callback runs after this call returns, with both lengths captured as finals.
            post(new Runnable() {
                @Override
                public void run() {
                    lengthListener.onNumLengthChanged(lengthBefore, curCount);
                }
            });

        }

    }

    /**
     * Returns the live instance; its fields are package-private, so other classes in this package
     * can set them.
     */
    public DataComponent getDataComponent() {
        return this.dataComponent;
    }


    public void setOnNumLengthChangeListener(IOnNumLengthChangeListener lengthListener) {
        this.lengthListener = lengthListener;
    }

    /**
     * 创建着色后的数字Drawable，颜色为0时使用默认颜色
     **/
    public Drawable createDigitDrawable(int userColor) {
        Drawable retDrawable;

        // Any failure, such as a missing resource, yields null; createDigitView then leaves the
        // view without an image or tags.
        try {

            if (userColor == 0) {
                userColor = getResources().getColor(R.color.skin_set_bookshelf_reading_duration_content_normal_color);
            }

            //注意：这里要调用mutate方法，否则对某一个设置颜色之后，该资源文件关联的所有的Drawable都会被设置成一个颜色
            retDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nums_level_list).mutate());
            //设置颜色
            DrawableCompat.setTint(retDrawable, userColor);

        } catch (Exception e) {
            e.printStackTrace();
            retDrawable = null;
        }

        return retDrawable;
    }

    /**
     * 创建Digital ImageView 默认level是0
     */
    public ImageView createDigitView() {
        // A view whose drawable failed gets no tags, so getLevelTag returns -1 for it and
        // animateDigits skips it.
        ImageView imageView = new HookImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));

        Drawable numDrawable = createDigitDrawable(getDataComponentColor());

        if (numDrawable != null) {
            //初始显示0
            numDrawable.setLevel(0);

            // The ImageView holds the child picked by the level, not the container, so each level
            // change must set the image again.
            imageView.setImageDrawable(numDrawable.getCurrent());
            setDrawableTag(imageView, numDrawable);
            setLevelTag(imageView, 0);

            //重新设置ImageView的ScaleType
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return imageView;

    }

    /**
     * 创建数字增长动画
     *
     * @param digit      动画针对的digitView
     * @param startLevel 开始的level
     * @param endLevel   结束位置
     * @return ValueAnimator
     */
    public ValueAnimator createDigitAnimator(final ImageView digit, int startLevel, int endLevel) {

        // Returns null when the digit does not change; animateDigits skips null animators.
        if (startLevel == endLevel) {
            return null;
        }

        // Digits only count upward: a lower target wraps through 9. Example: 7 to 2 runs from 7 to
        // 12, shown as 7, 8, 9, 0, 1, 2, which is 5 steps.
        if (startLevel > endLevel) {
            endLevel = endLevel + 10;
        }

        ValueAnimator animator = ValueAnimator.ofInt(startLevel, endLevel);
        animator.setInterpolator(new LinearInterpolator());

        final int frame = endLevel - startLevel;
        // 100 ms per step, so the 7 to 2 example lasts 500 ms.
        animator.setDuration(frame * 100);

        // The listener reduces the end level back to a digit from 0 to 9 for sizing and for
        // cancellation.
        final AnimatorDecoListener animatorDecoListener = new AnimatorDecoListener(digit, endLevel);
        animator.addUpdateListener(animatorDecoListener);
        animator.addListener(animatorDecoListener);

        //随机延迟最多150ms
        animator.setStartDelay((int) (Math.random() * 150.0));

        return animator;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 自定义方法
    ///////////////////////////////////////////////////////////////////////////

    private void setDrawableTag(ImageView view, Drawable drawable) {
        // A null drawable is not stored, so the tag stays absent and getDrawableTag returns null.
        if (drawable != null) {
            view.setTag(R.id.tag_drawable, drawable);
        }
    }

    private void setLevelTag(ImageView view, int level) {
        view.setTag(R.id.tag_level, level);
    }

    private Drawable getDrawableTag(ImageView imageView) {
        Drawable retDrawable;
        if (imageView != null) {
            Object obj = imageView.getTag(R.id.tag_drawable);
            if (obj instanceof Drawable) {
                retDrawable = (Drawable) obj;
            } else {
                retDrawable = null;
            }

        } else {
            retDrawable = null;
        }

        return retDrawable;
    }

    /**
     * Returns -1 when the view is null or has no Integer level; animateDigits treats -1 as do not
     * animate.
     */
    private int getLevelTag(ImageView imageView) {
        int level;
        if (imageView != null) {
            Object tag = imageView.getTag(R.id.tag_level);
            if (tag instanceof Integer) {
                level = (int) tag;
            } else {
                level = -1;
            }
        } else {
            level = -1;
        }

        return level;
    }


    /**
     * Each digit has its own listener. It fixes the view size at the start, shows the level of
     * every frame, and snaps to the target if cancelled. Its level field holds the target digit
     * from 0 to 9.
     */
    private class AnimatorDecoListener implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {

        private ImageView digitView;
        private int level;

        private int width;
        private int height;

        public AnimatorDecoListener(ImageView digitView, int endLevel) {
            this.digitView = digitView;
            // Example: a wrapped end level of 12 becomes a target of 2.
            if (endLevel < 10) {
                this.level = endLevel;
            } else {
                this.level = endLevel - 10;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Sets the container to the target level only to read that glyph's size. The
            // ImageView's image is not replaced here, so the start digit stays visible until the
            // first update.
            Drawable drawable = getDrawableTag(digitView);
            if (null != drawable) {
                drawable.setLevel(this.level);
                //设置尺寸
                width = drawable.getCurrent().getIntrinsicWidth();
                height = drawable.getCurrent().getIntrinsicHeight();

                //动画开始时给这个View一个固定大小
                ViewGroup.LayoutParams layoutParams = this.digitView.getLayoutParams();
                // The view keeps this fixed size after the animation. A zero intrinsic width or
                // height is not applied.
                if (layoutParams != null) {
                    if (width != 0) {
                        layoutParams.width = width;
                    }

                    if (height != 0) {
                        layoutParams.height = height;
                    }
                    this.digitView.setLayoutParams(layoutParams);
                }
            }

        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // On cancel, the drawable and the level tag jump to the target digit, so a later
            // animation starts from the target.
            Drawable drawable = getDrawableTag(digitView);
            if (null != drawable) {
                drawable.setLevel(this.level);
                //保存当前数字的level
                setLevelTag(digitView, level);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * Nothing is done on end, because the last update frame has already applied the end value.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Object animatedValue = animation.getAnimatedValue();
            if (animatedValue instanceof Integer) {

                int animValue = (Integer) animatedValue;
                // Undoes the wrap from createDigitAnimator; for example, 11 shows as 1.
                if (animValue >= 10) {
                    animValue -= 10;
                }

                Drawable drawable = getDrawableTag(digitView);
                if (null != drawable) {
                    // Stores the frame's level in the tag so an interrupted or later animation
                    // starts from the digit last shown.
                    drawable.setLevel(animValue);
                    //强制刷新
                    this.digitView.setImageDrawable(drawable.getCurrent());

                    //保存当前数字的level
                    setLevelTag(digitView, animValue);
                }
            }
        }
    }

    /**
     * Every constructor calls init, so dataComponent exists and 0 is shown before the view is
     * used.
     */
    public WeekReadTimeView(Context context) {
        super(context);
        init(context);
    }

    public WeekReadTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekReadTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads the flag at call time; existing digits keep the tint they were created with.
     */
    private int getDataComponentColor() {
        return dataComponent.useColorful ? dataComponent.colorfulColor : dataComponent.normalColor;
    }

    /**
     * Index 0 makes the new digit the highest place. It starts at level 0, so a newly added place
     * animates up from 0.
     */
    private void addDigitView() {
        addView(createDigitView(), 0);
    }

    /**
     * Removing from the front drops the highest places and keeps the lower digits' levels in
     * place.
     */
    private void removeLeadingDigit() {
        if (getChildCount() > 0) {
            removeViewAt(0);
        }

    }

    /**
     * 根据number来刷新数字,其中数字长度不同，需要补齐移除
     *
     * @param number      传入数字
     * @param oldReadTime 老的数字
     */
    private void updateDigits(int number, int oldReadTime) {
        // Example from 95 to 102: the two children gain a leading digit at level 0, then all three
        // animate. The units digit goes from 5 through 9 to 2 in 7 steps, the tens digit from 9 to
        // 0 in 1 step, and the hundreds digit from 0 to 1 in 1 step.
        String numberDigits = String.valueOf(number);
        int targetDigitCount = numberDigits.length();
        int curDigitCount = getChildCount();

        // After this step the child count equals the number of decimal digits, so no child is ever
        // left as a leading zero.
        if (curDigitCount < targetDigitCount) {
            int addDigitCount = targetDigitCount - curDigitCount;
            for (int i = 0; i != addDigitCount; ++i) {
                addDigitView();
            }

        } else if (curDigitCount > targetDigitCount) {
            int removeDigitCount = curDigitCount - targetDigitCount;
            for (int i = 0; i != removeDigitCount; ++i) {
                removeLeadingDigit();
            }
        }

        // Zero or a decrease is set at once. Any increase animates, including the first value
        // after init, where the old value is -1.
        if (number == 0 || number < oldReadTime) {
            //不需要做动画
            setDigitsImmediately(number);

        } else {
            //数字增加，需要动画效果
            animateDigits(number);
        }
    }

    /**
     * Walks the children from right to left and takes the lowest remaining decimal digit for each.
     * divisor stays 10, so this is number % 10 each time.
     */
    private void setDigitsImmediately(int number) {
        ImageView numView;
        Drawable drawable;
        int level;
        int divisor = 10;
        //从低位开始设置level
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View childAt = getChildAt(i);

            if (childAt instanceof ImageView) {
                numView = (ImageView) childAt;
                drawable = getDrawableTag(numView);
                // Example: 305 gives levels 5, 0 and 3 from right to left.
                level = number % divisor;
                if (drawable != null) {
                    drawable.setLevel(level);
                    numView.setImageDrawable(drawable.getCurrent());
                    setLevelTag(numView, level);
                }

                // The number is shifted even when the drawable is missing, so each later child
                // still gets its own place value.
                number = number / 10;
            }
        }
    }

    /**
     * Walks the children from right to left, building one animator per changed digit. The
     * play().with() chain makes all of them start together, each with its own random delay.
     */
    private void animateDigits(int number) {
        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet.Builder play = null;
        ImageView numView;
        int level;

        //为了从个位开始动画
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View childAt = getChildAt(i);

            if (childAt instanceof ImageView) {
                numView = (ImageView) childAt;
                // The start of the animation is the level last shown, as recorded by the tag.
                level = getLevelTag(numView);

                //当无效标记值时不需要执行动画
                if (level == -1) {
                    // The digit is still consumed, so the places of the children to the left stay
                    // aligned.
                    number = number / 10;
                    continue;
                }

                final ValueAnimator valueAnimator = createDigitAnimator(numView, level, number % 10);

                if (valueAnimator != null) {
                    //构造动画
                    if (play == null) {
                        // The first animator anchors the set and every later one is joined to run
                        // together with it.
                        play = animatorSet.play(valueAnimator);
                    } else {
                        play.with(valueAnimator);
                    }
                }

                //为了下次循环
                number = number / 10;
            }
        }

        // When no digit changed, play stays null and the empty set is started.
        animatorSet.start();
    }


}
