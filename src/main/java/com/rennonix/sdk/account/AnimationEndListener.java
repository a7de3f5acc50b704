/*
 * Bridges an animation's end to the login controller: when the animation finishes, a task wrapping
 * this listener, with its source and target views, is posted to the controller's handler instead
 * of running inside the animation callback.
 */
package com.rennonix.sdk.account;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final LoginController controller;
    final View fromView;
    final View toView;

    AnimationEndListener(LoginController controller, View fromView, View toView) {
        this.controller = controller;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null handler drops the end event, so no task runs.
        if (controller.handler == null) {
            return;
        } else {
            controller.handler.post(new AnimationEndTask(this));
            return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
