/*
 * Draws one circle per page in a row or column, the current page in focusColor and the others in
 * normalColor. The setters only store values; build() passes them to the pager's attachIndicator,
 * which adds this view over the pager and pushes the count and current page through setCount and
 * setCurrent. Dots are separated by a gap equal to one diameter, and measuring and drawing use the
 * same length formula, so the dots stay centred in whatever size the view is given.
 */
package com.oblatix.adsdk.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 圆点指示器：当前页一个颜色，其余页另一个颜色。Set it up with the setters, then build() puts it
 * over the pager.
 */
public class UltraViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by the pager's initIndicator; build() does nothing while it is null.
     */
    private UltraViewPager pager;
    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int focusColor = 0xFFFFFFFF;
    private int normalColor = 0x99FFFFFF;
    private int radius = 6;
    private int gravity;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int containerWidth;
    private int containerHeight;
    private int count;
    private int current;

    public UltraViewPagerIndicator(Context context) {
        super(context);
    }

    void setPager(UltraViewPager pager) {
        this.pager = pager;
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public UltraViewPagerIndicator setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    /** The size of the indicator's area; 0 wraps the dots. */
    public UltraViewPagerIndicator setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
        // Once the view has been added, a new size takes effect at once by rebuilding its layout
        // params.
        if (getParent() != null) {
            build();
        }
        return this;
    }

    public void build() {
        if (pager != null) {
            pager.attachIndicator(this, gravity, marginLeft, marginTop, marginRight, marginBottom,
                    containerWidth, containerHeight);
        }
    }

    void setCount(int count) {
        // Only a change in count alters the measured size, so layout is requested just then; a
        // redraw always follows.
        if (this.count != count) {
            this.count = count;
            requestLayout();
        }
        invalidate();
    }

    void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    private int gap() {
        return radius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 6 and 3 dots: 3 * 12 + 2 * 12 = 60 along and 12 across, and resolveSize lets
        // an exact or at-most spec override these.
        int along = count <= 0 ? 0 : count * radius * 2 + (count - 1) * gap();
        int across = radius * 2;
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int width = resolveSize(horizontal ? along : across, widthMeasureSpec);
        int height = resolveSize(horizontal ? across : along, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots or a single dot nothing is drawn, though the space for one is still
        // measured.
        if (count <= 1) {
            return;
        }
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int along = count * radius * 2 + (count - 1) * gap();
        // For a 60-pixel-wide row of 3 dots with radius 6, start is 6 and the step is 24, giving
        // centres at 6, 30 and 54.
        float start = ((horizontal ? getWidth() : getHeight()) - along) / 2f + radius;
        float middle = (horizontal ? getHeight() : getWidth()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            float at = start + i * (radius * 2 + gap());
            canvas.drawCircle(horizontal ? at : middle, horizontal ? middle : at, radius, paint);
        }
    }
}
