/*
 * Extends LottieAnimationView so that a composition loaded from a URL falls back to a bundled
 * animation when loading fails. init reads the lottie_fileName attribute from XML, and
 * setAnimationFromUrl starts a LottieCompositionFactory task. setCompositionTask first clears the
 * current composition and detaches this view's two listeners from any earlier task, then attaches
 * them to the new one. On success the composition is shown; on failure the error is logged and, if
 * a file name was given, setAnimation loads that asset instead.
 */
package com.oblatix.adsdk.biz.loader.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.oblatix.adsdk.R;
import com.oblatix.adsdk.util.LogUtil;

public class EZLottieAnimationView extends LottieAnimationView {
    private static final String TAG = EZLottieAnimationView.class.getSimpleName();
    /**
     * Set only from XML attributes outside edit mode; null means there is no fallback animation.
     */
    private String fileName;
    @Nullable
    private LottieTask<LottieComposition> compositionTask;

    private final LottieListener<LottieComposition> loadedListener = new LottieListener<LottieComposition>() {
        @Override
        public void onResult(LottieComposition composition) {
            setComposition(composition);
        }
    };

    private final LottieListener<Throwable> failureListener = new LottieListener<Throwable>() {
        @Override
        public void onResult(Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG, "Unable to parse composition");
            if (fileName != null) {
                setAnimation(fileName);
            }
        }
    };

    public EZLottieAnimationView(Context context) {
        super(context);
        init(null);
    }

    public EZLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EZLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Only removes this view's listeners. A replaced task can still finish, but it no longer
     * changes the view.
     */
    private void cancelLoaderTask() {
        if (compositionTask != null) {
            compositionTask.removeListener(loadedListener);
            compositionTask.removeFailureListener(failureListener);
        }
    }

    private void clearComposition() {
        if (getDrawable() instanceof LottieDrawable) {
            LottieDrawable drawable = (LottieDrawable) getDrawable();
            drawable.clearComposition();
        }
    }

    private void init(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LottieAnimationView);
        // Layout previews in edit mode skip the file name, so no fallback exists there.
        if (!isInEditMode()) {
            final int LOTTIE_FILE_NAME = R.styleable.LottieAnimationView_lottie_fileName;
            if (ta.hasValue(LOTTIE_FILE_NAME)) {
                fileName = ta.getString(LOTTIE_FILE_NAME);
            }
        }
        // The TypedArray must be recycled once its values are read.
        ta.recycle();
    }

    @Override
    public void setAnimationFromUrl(String url) {
        setCompositionTask(LottieCompositionFactory.fromUrl(getContext(), url));
    }

    private void setCompositionTask(LottieTask<LottieComposition> compositionTask) {
        clearComposition();
        // Order matters: detaching from the old task before attaching to the new one keeps a late
        // result from an earlier URL from replacing the new animation.
        cancelLoaderTask();
        this.compositionTask = compositionTask
                .addListener(loadedListener)
                .addFailureListener(failureListener);
    }

}
