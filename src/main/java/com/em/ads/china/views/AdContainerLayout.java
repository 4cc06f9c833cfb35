/*
 * A frame layout used as the ad container, which forces its children to fill it on every frame.
 * setupLayoutHack registers a Choreographer frame callback that measures and lays out each child
 * at the container's size, then fires the global layout listeners. An attach listener reschedules
 * the callback when the view enters a window and removes it when the view leaves. The callback
 * re-posts itself only while the view is attached.
 */
package com.em.ads.china.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdContainerLayout extends FrameLayout {

    /**
     * Measures each child exactly at the container's measured size and places it at the top-left
     * corner. For a container measured at 1080 by 300 pixels, every child becomes 1080 by 300 at
     * (0, 0).
     */
    public static void manuallyLayoutChildren(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    public static void setupLayoutHack(final ViewGroup container) {
        // Must run on a thread with a Looper, normally the UI thread. The callback re-posts
        // itself, so it runs on every frame while the container is attached to a window.
        final Choreographer.FrameCallback callback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren(container);
                // Lets observers of the view tree react to the manual layout that was just done.
                container.getViewTreeObserver().dispatchOnGlobalLayout();
                if (container.isAttachedToWindow()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };
        // This first post can run before the view is attached, in which case that frame does not
        // re-post; the attach listener then schedules the callback again.
        Choreographer.getInstance().postFrameCallback(callback);
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing the callback before posting it keeps only one copy pending, so layout
                // runs once per frame.
                Choreographer.getInstance().removeFrameCallback(callback);
                Choreographer.getInstance().postFrameCallback(callback);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Choreographer.getInstance().removeFrameCallback(callback);
            }
        });
    }

    public AdContainerLayout(@NonNull Context context) {
        super(context);
        // Only this constructor installs the per-frame layout; the attribute-based constructors
        // below do not.
        setupLayoutHack(this);
    }

    public AdContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
