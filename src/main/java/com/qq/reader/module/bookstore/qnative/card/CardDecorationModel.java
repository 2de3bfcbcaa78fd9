/*
 * Holds a card's decoration settings: background colour resource, corner radii, margins, padding,
 * a clip flag, and stroke and border values. The nested Builder mutates one fresh model. Setting a
 * background or radii also sets clip, and setting padding marks the padding as explicit. build()
 * on a model copies its background, margins, padding and radii into a new model through Builder,
 * so the copy always has clip and paddingSet true, while its border and stroke values stay 0.
 * applyDefaultPadding fills in padding only when no padding was set through Builder.
 */
package com.qq.reader.module.bookstore.qnative.card;

import androidx.annotation.ColorRes;

import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

/**
 * @Description：card的边框属性
 **/
public class CardDecorationModel {
    // 边框宽
    private int borderWidth = 0;
    // 边框颜色
    private int strokeColor;
    // 边框线宽(未填充)
    private int strokeWidth;
    // 背景颜色
    @ColorRes
    private int backgroundColorRes = R.color.common_color_gray0;
    // 边框四个圆角半径
    private int radiusTopLeft = 0;
    private int radiusTopRight = 0;
    private int radiusBottomLeft = 0;
    private int radiusBottomRight = 0;
    // 四边留白宽度
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Set to true by Builder.backgroundColor and Builder.radius, as well as by setClip.
     */
    private boolean clip = false;
    /**
     * Only Builder.padding sets this flag. The plain setPadding setters leave it false, so
     * applyDefaultPadding still overwrites values set through them.
     */
    private boolean paddingSet = false;

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setRadiusBottomRight(int radiusBottomRight) {
        this.radiusBottomRight = radiusBottomRight;
    }

    public void setRadiusTopRight(int radiusTopRight) {
        this.radiusTopRight = radiusTopRight;
    }

    /**
     * 构建一个CardDecorationModel
     * @return model
     */
    public CardDecorationModel build() {
        // Returns a new model and leaves this one unchanged. For example, a model with marginTop 8
        // and clip false yields a copy with marginTop 8, clip true and paddingSet true, while
        // strokeWidth, strokeColor and borderWidth are 0 whatever this model held.
        Builder builder = new Builder();
        builder.backgroundColor(backgroundColorRes);
        builder.margin(getMarginLeft(),
                getMarginTop(),
                getMarginRight(),
                getMarginBottom());
        builder.padding(getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom());
        builder.radius(getRadiusTopLeft(),
                getRadiusTopRight(),
                getRadiusBottomLeft(),
                getRadiusBottomRight());
        return builder.build();
    }

    public int getBackgroundColor() {
        // The colour resource is resolved through the application's resources on every call and
        // returned as a colour int.
        return ReaderApplication.getApplicationImp().getResources().getColor(backgroundColorRes);
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public boolean isClip() {
        return clip;
    }

    public int getRadiusBottomLeft() {
        return radiusBottomLeft;
    }

    public int getRadiusTopLeft() {
        return radiusTopLeft;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getRadiusBottomRight() {
        return radiusBottomRight;
    }

    public int getRadiusTopRight() {
        return radiusTopRight;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Unlike Builder.backgroundColor, this setter does not turn on clipping.
     */
    public void setBackgroundColorRes(int i) {
        backgroundColorRes = i;
    }

    /**
     * 未自定义设置padding时，设置默认padding
     */
    public void applyDefaultPadding() {
        // Only top (10), left (12) and right (12) are filled; bottom is left as it is. A model
        // whose padding came from Builder.padding(0, 0, 0, 0) keeps zero padding, while a plain
        // new model receives these defaults.
        if (!paddingSet) {
            setPaddingTop(10);
            setPaddingLeft(12);
            setPaddingRight(12);
        }
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public void setRadiusBottomLeft(int radiusBottomLeft) {
        this.radiusBottomLeft = radiusBottomLeft;
    }

    public void setRadiusTopLeft(int radiusTopLeft) {
        this.radiusTopLeft = radiusTopLeft;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * Every call mutates the same model, and build returns that instance rather than a copy, so
     * calls made after build still change the returned model.
     */
    public static class Builder {
        private CardDecorationModel model = new CardDecorationModel();

        public CardDecorationModel build() {
            return model;
        }

        public Builder backgroundColor(@ColorRes int colorRes) {
            model.setBackgroundColorRes(colorRes);
            model.setClip(true);
            return this;
        }

        public Builder margin(int left, int top, int right, int bottom) {
            model.setMarginLeft(left);
            model.setMarginTop(top);
            model.setMarginRight(right);
            model.setMarginBottom(bottom);
            return this;
        }

        public Builder padding(int left, int top, int right, int bottom) {
            model.setPaddingLeft(left);
            model.setPaddingTop(top);
            model.setPaddingRight(right);
            model.setPaddingBottom(bottom);
            // Marks the padding as explicit, so applyDefaultPadding leaves it alone, even when
            // every value is 0.
            model.paddingSet = true;
            return this;
        }

        public Builder radius(int topleft, int topRight, int bottomLeft, int bottomRight) {
            model.setRadiusTopLeft(topleft);
            model.setRadiusTopRight(topRight);
            model.setRadiusBottomLeft(bottomLeft);
            model.setRadiusBottomRight(bottomRight);
            model.setClip(true);
            return this;
        }
    }
}
