/*
 * Runs when the fade-out ends. It hides the old page unless that page became current again, and
 * clears pendingView only if no newer switch has replaced it.
 */
package com.rennonix.sdk.account;

import android.view.View;

/**
 * 页面切换动画结束：旧页面隐藏，切换完成
 */
class AnimationEndTask implements Runnable {
    final AnimationEndListener listener;

    AnimationEndTask(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.controller.currentView != listener.fromView) {
            listener.fromView.setVisibility(View.GONE);
        }
        if (listener.controller.pendingView == listener.toView) {
            listener.controller.pendingView = null;
        }
    }
}
