/*
 * The constructor copies the view's text into a SpannableString, puts a JumpSpan on each character
 * of the range, and starts one animator whose value runs from 0 to the character count plus one.
 * Character i rises and falls along half a sine wave, by raising its baseline, while that value is
 * between i and i+1. build starts the animation at once, and stop cancels it.
 */
package com.rennonix.sdk.ui.loading.jump;

import android.animation.ValueAnimator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * Makes the characters of a range of a TextView jump one after another.
 */
public class TextJumpAnimator {
	private ValueAnimator animator;

	private TextJumpAnimator(final TextView textView, int start, int end, boolean repeat, int duration) {
		SpannableString text = new SpannableString(textView.getText());
		// An empty or reversed range gives no spans; the animator still runs but moves nothing.
		final JumpSpan[] spans = new JumpSpan[Math.max(0, end - start)];
		for (int i = 0; i < spans.length; i++) {
			spans[i] = new JumpSpan();
			text.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
		final float height = textView.getTextSize() / 3;
		// The extra unit is a rest with every character still: with 3 characters and 1000 ms, each
		// character rises for 250 ms and the last 250 ms are still.
		animator = ValueAnimator.ofFloat(0f, spans.length + 1);
		animator.setDuration(duration);
		animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float position = (Float) animation.getAnimatedValue();
				for (int i = 0; i < spans.length; i++) {
					float phase = position - i;
					// A negative shift moves a character up: text size 30 gives height 10, and
					// phase 0.25 gives (int)(-7.07), so the character rises 7 pixels.
					spans[i].shift = phase > 0 && phase < 1 ? (int) (-height * Math.sin(Math.PI * phase)) : 0;
				}
				textView.invalidate();
			}
		});
		animator.start();
	}

	public static Builder builder(TextView textView) {
		return new Builder(textView);
	}

	public void stop() {
		animator.cancel();
	}

	public static class Builder {
		private TextView textView;
		private int start;
		private int end;
		private boolean repeat;
		private int duration = 1000;

		Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder setRange(int start, int end) {
			this.start = start;
			this.end = end;
			return this;
		}

		public Builder setRepeat(boolean repeat) {
			this.repeat = repeat;
			return this;
		}

		public Builder setDuration(int duration) {
			this.duration = duration;
			return this;
		}

		public TextJumpAnimator build() {
			return new TextJumpAnimator(textView, start, end, repeat, duration);
		}
	}

	private static class JumpSpan extends MetricAffectingSpan {
		int shift;

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}
	}
}
