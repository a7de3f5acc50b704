/*
 * Builds two pay-screen widgets in a Robolectric activity and checks their layout: a FixTabLayout
 * built from empty attributes gets an indicator one tab wide, and an IndicatorPointView sizes
 * itself to its points, enables the current point but not the first, hides with a single point and
 * shows again with two.
 */
package com.rennonix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.rennonix.sdk.ui.tab.FixTabLayout;
import com.rennonix.sdk.ui.viewpager.IndicatorPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayViewsTest {
    @Test
    public void tabLayoutAndIndicatorInflateAndLayOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ResourceUtils is initialised with this activity before the widgets are constructed and
        // before the resource-name lookups further down.
        ResourceUtils.init(activity);
        FixTabLayout tabs = new FixTabLayout(activity, Robolectric.buildAttributeSet().build());
        // Width is fixed at exactly 400 px, so the indicator width asserted below is 400 / 2 =
        // 200; height is only capped at 100.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        tabs.layout(0, 0, 400, tabs.getMeasuredHeight());
        // two tabs: the indicator is one tab wide
        assertEquals(200, tabs.findViewById(ResourceUtils.getId("indicator")).getLayoutParams().width);

        IndicatorPointView points = new IndicatorPointView(activity, Robolectric.buildAttributeSet().build());
        points.setPointCount(3);
        points.setCurrentPoint(2);
        points.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        points.layout(0, 0, points.getMeasuredWidth(), points.getMeasuredHeight());
        int width = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_main_port_point_width"));
        int gap = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_main_port_point_marginLeft"));
        // Three points take three widths plus the two gaps between them; with width 10 and gap 5
        // that would be 3 * 10 + 2 * 5 = 40.
        assertEquals(3 * width + 2 * gap, points.getMeasuredWidth());
        assertFalse(points.getChildAt(0).isEnabled());
        assertTrue(points.getChildAt(2).isEnabled());
        // Dropping to one point hides the row; going back to two must make it visible again and
        // move the enabled state to the new current index 1.
        points.setPointCount(1);
        assertEquals(View.GONE, points.getVisibility());
        points.setPointCount(2);
        points.setCurrentPoint(1);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertTrue(points.getChildAt(1).isEnabled());
    }
}
