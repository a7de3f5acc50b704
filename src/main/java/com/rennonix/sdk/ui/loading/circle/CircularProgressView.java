/*
 * Draws one stroked arc whose sweep is the share of progress in the maximum, starting at
 * startAngle. startSpin runs an endless, linear, two-second animation that turns the start angle a
 * full circle and redraws on each frame, and detaching the view cancels it.
 */
package com.rennonix.sdk.ui.loading.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Progress ring: an arc of progress out of the maximum, turning while the loading lasts.
 */
public class CircularProgressView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private boolean indeterminate = false;
	private volatile float progress = 0f;
	private float maxProgress = 100f;
	/**
	 * Android angles start at three o'clock and grow clockwise, so -90 is twelve o'clock.
	 */
	private float startAngle = -90f;
	private ValueAnimator spinAnimator;

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
	}

	/** 是否不定进度 */
	public boolean isIndeterminate() {
		return indeterminate;
	}

	/** 设置进度 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	/** 最大进度 */
	public float getMaxProgress() {
		return maxProgress;
	}

	/** 当前进度 */
	public float getProgress() {
		return progress;
	}

	/** 开始转动 */
	public void startSpin() {
		if (spinAnimator != null) {
			// Any running spin is cancelled first, so two animators never write startAngle at
			// once.
			spinAnimator.cancel();
		}
		spinAnimator = ValueAnimator.ofFloat(-90f, 270f);
		spinAnimator.setDuration(2000);
		spinAnimator.setInterpolator(new LinearInterpolator());
		spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
		spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				startAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		spinAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (spinAnimator != null) {
			spinAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the oval is inset by that much: a 200 by
		// 160 view gives stroke 16 and an oval from (16,16) to (184,144).
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// Progress 25 of 100 sweeps 90 degrees; useCenter false draws an arc, not a wedge.
		canvas.drawArc(bounds, startAngle, 360f * progress / maxProgress, false, paint);
	}
}
