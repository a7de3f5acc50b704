package com.rennonix.sdk.utils.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

// Root of the web dialog: dims the screen and keeps the content box centred.
final class WebFrameLayout extends FrameLayout {
   WebFrameLayout(Context context) {
      super(context);
      this.setBackgroundColor(0x80000000);
   }

   public void addView(View child) {
      super.addView(child);
      ((FrameLayout.LayoutParams)child.getLayoutParams()).gravity = Gravity.CENTER;
   }
}
