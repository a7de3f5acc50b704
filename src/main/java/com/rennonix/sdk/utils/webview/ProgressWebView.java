package com.rennonix.sdk.utils.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rennonix.sdk.ui.ResUtils;

// A WebView whose loading progress shows as a thin bar just below the top bar.
public class ProgressWebView extends WebView {
   private final ProgressBar progressBar;

   public ProgressWebView(Context context) {
      super(context);
      this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
      this.progressBar.setMax(100);
      this.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
         }
      });
   }

   // The bar goes into the top bar's parent, right after the top bar.
   public void setTopBar(View topBar) {
      ViewGroup column = (ViewGroup)topBar.getParent();
      column.addView(this.progressBar, column.indexOfChild(topBar) + 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtils.dp(2.0F)));
   }

   public void cleanup() {
      ViewGroup parent = (ViewGroup)this.progressBar.getParent();
      if(parent != null) {
         parent.removeView(this.progressBar);
      }
   }
}
