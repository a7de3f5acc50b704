/*
 * Draws a horizontal row of page indicator points. setPointCount builds one ImageView per page,
 * and setCurrentPoint enables one point and disables the rest, so the enabled state marks the
 * current page.
 */
package com.rennonix.sdk.ui.viewpager;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennonix.sdk.ui.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class IndicatorPointView extends LinearLayout {

	/**
	 * Holds the child views in creation order, so an index here matches a page index.
	 */
	private List<ImageView> pointViews = new ArrayList<>();

	public IndicatorPointView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndicatorPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * A count of 0 or 1 hides the strip instead of drawing a single point. Larger counts show the
	 * strip again and rebuild every point.
	 */
	public void setPointCount(int pointCount) {
		if (pointCount <= 1) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			// Clearing both the children and the list lets repeated calls rebuild the row instead
			// of appending to it.
			this.removeAllViews();
			pointViews.clear();
			for (int i = 0; i < pointCount; i++) {
				ImageView pointView = new ImageView(getContext());
				pointView.setBackgroundResource(ResourceUtils.getDrawableId("pay_indicator_point"));
				int pointSize = (int) this.getResources().getDimension(ResourceUtils.getDimenId("pay_main_port_point_width"));
				android.widget.LinearLayout.LayoutParams pointParams = new android.widget.LinearLayout.LayoutParams(pointSize, pointSize);
				// Only points after the first get the left margin, so spacing appears between
				// points and not before the first one.
				if (i > 0) {
					pointParams.setMargins((int) this.getResources().getDimension(ResourceUtils.getDimenId("pay_main_port_point_marginLeft")), 0, 0, 0);
				}
				pointView.setEnabled(i == 0);
				this.addView(pointView, pointParams);
				pointViews.add(pointView);
			}
		}
	}

	/**
	 * An index outside 0..size-1 leaves every point disabled.
	 */
	public void setCurrentPoint(int index) {
		for (int i = 0; i < this.pointViews.size(); ++i) {
			pointViews.get(i).setEnabled(i == index);
		}
	}
}
