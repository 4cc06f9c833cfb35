package com.oblatix.adsdk.res;

import java.io.File;

/**
 * 广告资源（视频）的展示与播放控制
 */
public interface AdResourceDisplay {

    /** Shows the file and, with autoPlay, starts it. */
    void show(File file, boolean autoPlay);

    /** Shows the file and starts it. */
    default void show(File file) {
        show(file, true);
    }

    void play();

    void pause();

    void release();

    /** Toggles the sound; returns true when it is now muted. */
    boolean changeVolume();

    /** Milliseconds. */
    int getDuration();

    /** Milliseconds. */
    int getCurrentPosition();

    /** Milliseconds, as read from the file. */
    int getVideoTotalTime();
}
