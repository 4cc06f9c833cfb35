/*
 * Wraps a ViewPager in a FrameLayout and adds an optional dot indicator, endless looping, timed
 * auto scroll and a fixed width-to-height ratio. The caller's adapter is wrapped in LoopAdapter,
 * which multiplies the page count while looping, and pager positions are mapped back to real pages
 * with position % count before they reach the indicator or getCurrentItem. Page changes go from
 * the inner ViewPager's listener to the indicator first, then to the caller's listener. Auto
 * scroll runs on a main-looper Handler and is posted only while the view is attached to a window.
 */
package com.oblatix.adsdk.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 轮播容器：ViewPager 加圆点指示器、无限循环、自动翻页和宽高比
 *
 * With the infinite loop on (and more than one page) the pager shows many copies of the pages and
 * starts in the middle, so it can be swiped either way; the adapter is asked for the page at
 * position % count. Auto scroll moves one page every interval while the view is attached.
 */
public class UltraViewPager extends FrameLayout {

    public enum ScrollMode {
        HORIZONTAL,
        VERTICAL
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /** Copies of the pages the infinite loop shows. */
    private static final int LOOP_COPIES = 400;

    private final ViewPager viewPager;
    /**
     * Bound to the main looper, so autoScrollTask moves the pager on the UI thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UltraViewPagerIndicator indicator;
    private ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    private LoopAdapter loopAdapter;
    private boolean infiniteLoop;
    private int autoScrollInterval;
    /**
     * NaN means no ratio; onMeasure also ignores zero or negative values.
     */
    private float ratio = Float.NaN;
    /**
     * The caller's listener gets raw pager positions, which with looping run far above the real
     * page count.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Steps one pager position; from the last adapter position it wraps to position 0.
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            }
            // Reschedules on every run, even with fewer than two pages, so the timer keeps going
            // until disableAutoScroll or detach.
            scheduleAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    // The indicator only knows real pages, so the looped position is reduced
                    // first.
                    indicator.setCurrent(realPosition(position));
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    public ScrollMode getScrollMode() {
        return scrollMode;
    }

    public void setAdapter(PagerAdapter adapter) {
        // A null adapter clears the pager and leaves realCount at 0.
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        viewPager.setAdapter(loopAdapter);
        updateIndicator();
    }

    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, not the loop wrapper.
        return loopAdapter == null ? null : loopAdapter.inner;
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        if (this.infiniteLoop == infiniteLoop) {
            return;
        }
        this.infiniteLoop = infiniteLoop;
        if (loopAdapter != null) {
            // The real page is read before notifyDataSetChanged changes the count, then
            // setCurrentItem places it again in the new position range.
            int current = realPosition(viewPager.getCurrentItem());
            loopAdapter.notifyDataSetChanged();
            setCurrentItem(current, false);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Moves to page item (0 .. count-1). */
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = realCount();
        if (count == 0) {
            return;
        }
        // With 5 pages, item 7 becomes 2; looping then adds 5 * 200 to give 1002 of 2000
        // positions, leaving 200 copies on each side to swipe through.
        int position = item % count;
        if (isLooping()) {
            position += count * (LOOP_COPIES / 2);
        }
        viewPager.setCurrentItem(position, smoothScroll);
        if (indicator != null) {
            // The indicator is set at once, because with smoothScroll or an unchanged position
            // onPageSelected may not fire.
            indicator.setCurrent(item % count);
        }
    }

    public int getCurrentItem() {
        return realPosition(viewPager.getCurrentItem());
    }

    /** Width / height; the height follows the measured width. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setAutoScroll(int intervalMs) {
        autoScrollInterval = intervalMs;
        // Restarts the interval from now; an interval of 0 or less only cancels the pending task.
        scheduleAutoScroll();
    }

    public void disableAutoScroll() {
        autoScrollInterval = 0;
        handler.removeCallbacks(autoScrollTask);
    }

    public UltraViewPagerIndicator initIndicator() {
        // Any earlier indicator is removed; the new one stays off screen until its build() calls
        // attachIndicator.
        disableIndicator();
        indicator = new UltraViewPagerIndicator(getContext());
        indicator.setPager(this);
        return indicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    public void disableIndicator() {
        if (indicator != null) {
            removeView(indicator);
            indicator = null;
        }
    }

    /** Called by the indicator's build(): puts it over the pager. */
    void attachIndicator(UltraViewPagerIndicator indicator, int gravity, int left, int top, int right, int bottom,
                         int width, int height) {
        // Removing first lets build() run again, for example from setContainerSize, without adding
        // the view twice.
        if (indicator.getParent() != null) {
            removeView(indicator);
        }
        // Sizes of 0 or less wrap the dots, and gravity 0 means bottom centre.
        LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT,
                gravity == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : gravity);
        params.setMargins(left, top, right, bottom);
        addView(indicator, params);
        updateIndicator();
    }

    int realCount() {
        return loopAdapter == null ? 0 : loopAdapter.inner.getCount();
    }

    private int realPosition(int position) {
        int count = realCount();
        // Returns 0 when there are no pages, which also avoids dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    private boolean isLooping() {
        // A single page never loops, so it cannot be swiped onto copies of itself.
        return infiniteLoop && realCount() > 1;
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setCount(realCount());
            indicator.setCurrent(realPosition(viewPager.getCurrentItem()));
        }
    }

    private void scheduleAutoScroll() {
        // Removing first keeps repeated calls from stacking several pending tasks.
        handler.removeCallbacks(autoScrollTask);
        if (autoScrollInterval > 0 && isAttachedToWindow()) {
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With ratio 2 and a width of 1080 the height is forced to exactly 540; the width is taken
        // from the spec size whatever its mode.
        if (!Float.isNaN(ratio) && ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Shows the pages of the given adapter, repeated while the loop is on. */
    private final class LoopAdapter extends PagerAdapter {
        final PagerAdapter inner;

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The wrapper recomputes its own count first, then the indicator picks up the
                    // new real count and position.
                    notifyDataSetChanged();
                    updateIndicator();
                }
            });
        }

        @Override
        public int getCount() {
            int count = inner.getCount();
            // Five pages with the loop on give 2000 positions.
            return isLooping() ? count * LOOP_COPIES : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each copy maps to its real page, e.g. position 1002 with 5 pages gives page 2.
            return inner.instantiateItem(container, position % inner.getCount());
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Math.max keeps the modulo from dividing by zero when the inner adapter has emptied
            // before old pages are destroyed.
            inner.destroyItem(container, position % Math.max(1, inner.getCount()), object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return inner.getItemPosition(object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }
    }
}
