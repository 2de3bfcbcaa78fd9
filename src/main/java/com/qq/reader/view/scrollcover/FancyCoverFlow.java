package com.qq.reader.view.scrollcover;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A gallery of covers whose children are transformed by their distance from the centre (see
 * FiveShowFancyCoverFlow); its items come from a FancyCoverFlowAdapter, each in a
 * FancyCoverFlowItemWrapper.
 */
public class FancyCoverFlow extends Gallery {

    /** Distance from the centre at which a child is fully "unselected"; MAX_VALUE: half the width plus half a child. */
    protected int actionDistance = Integer.MAX_VALUE;
    protected float unselectedAlpha = 1f;
    protected float unselectedSaturation = 1f;
    protected float unselectedScale = 1f;
    protected int maxRotation = 0;
    /** Where on a child's height it shrinks towards: 0 top, 1 bottom. */
    protected float scaleDownGravity = 1f;
    protected final Camera camera = new Camera();

    private boolean reflectionEnabled = false;
    private float reflectionRatio = 0.4f;
    private int reflectionGap = 20;

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }
}
