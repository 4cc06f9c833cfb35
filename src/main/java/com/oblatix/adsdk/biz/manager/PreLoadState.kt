/*
 * States of a preload: not yet finished, succeeded, or failed.
 */
package com.oblatix.adsdk.biz.manager

/**
 * 预加载状态
 */
enum class PreLoadState {
    DEFAULT,
    LOAD_SUCCESS,
    LOAD_FAIL
}
