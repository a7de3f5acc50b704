/*
 * Inflates a tab strip layout holding a tab container and an indicator view into this
 * RelativeLayout. On the first measure pass it sizes the indicator to one tab's share of the
 * measured width.
 */
package com.rennonix.sdk.ui.tab;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennonix.sdk.ui.ResourceUtils;

@TargetApi(11)
public class FixTabLayout extends RelativeLayout {
	private View indicator;
	private LinearLayout tabContainer;

	private int selectedIndex = -1;
	private boolean animating = false;
	/**
	 * Set after the first measure, so later size changes keep the first computed width.
	 */
	private boolean widthApplied = false;
	private int tabWidth;
	private long animDuration = 150;

	private TimeInterpolator interpolator = new DecelerateInterpolator();

	public FixTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(context, ResourceUtils.getLayout("pay_card_tab"),
				this);
		tabContainer = (LinearLayout) findViewById(ResourceUtils
				.getId("ll_tab_container"));
		indicator = findViewById(ResourceUtils.getId("indicator"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (widthApplied) { // 只需要设定一次即可
			return;
		}
		// Even split: a 720-pixel-wide layout with 3 tabs gives a tabWidth of 240. The container
		// needs at least one child here.
		tabWidth = getMeasuredWidth() / tabContainer.getChildCount();
		indicator.getLayoutParams().width = tabWidth;
		widthApplied = true;
	}
}
