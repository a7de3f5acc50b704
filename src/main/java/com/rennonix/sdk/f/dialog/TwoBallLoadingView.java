/*
 * Loading page whose view draws two balls. A 600 ms animator runs without end and reverses each
 * cycle. Each frame stores the animated fraction and redraws. The pay stack's resume starts the
 * animator and pause cancels it. onDismiss, reached through BaseDialog.destroy, also cancels it,
 * so the animator stops once the page is gone.
 */
package com.rennonix.sdk.f.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Loading page of two balls that keep swapping places.
 */
public class TwoBallLoadingView extends BaseDialog {
    private BallsView ballsView;

    public TwoBallLoadingView(Context context) {
        super(context);
        ballsView = new BallsView(context);
    }

    @Override
    public View getView() {
        return ballsView;
    }

    @Override
    public void resume() {
        ballsView.animator.start();
    }

    @Override
    public void pause() {
        ballsView.animator.cancel();
    }

    @Override
    public void onDismiss() {
        ballsView.animator.cancel();
    }

    private static class BallsView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float fraction;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        BallsView(Context context) {
            super(context);
            animator.setDuration(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction moves 0 to 1 and back, so the balls pass each other and return
                    // rather than jumping.
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is a sixth of the height, and both balls are centred vertically, so each
            // fills a third of the view's height.
            float radius = getHeight() / 6f;
            // The start centres sit two radii either side of the middle, 4r apart.
            float left = getWidth() / 2f - 2 * radius;
            float right = getWidth() / 2f + 2 * radius;
            // For height 60 and width 200: r is 10, left is 80, right is 120, and shift runs from
            // 0 to 40. At fraction 0.5 both centres are at 100, and at 1 they have swapped places.
            float shift = (right - left) * fraction;
            paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
            canvas.drawCircle(left + shift, getHeight() / 2f, radius, paint);
            paint.setColor(Color.rgb(0xFF, 0x66, 0x33));
            // Drawn second, this ball covers the first where they overlap.
            canvas.drawCircle(right - shift, getHeight() / 2f, radius, paint);
        }
    }
}
