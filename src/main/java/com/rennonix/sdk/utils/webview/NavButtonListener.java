/*
 * Routes taps on the dialog's toolbar buttons to the shared WebView held in WebViewDialogManager's
 * static fields. It switches on the view ids 1 to 5 that the toolbar builders give to back,
 * forward, refresh, home and close. Back and forward act only when the WebView has history in that
 * direction, and close tears the whole dialog down through release().
 */
package com.rennonix.sdk.utils.webview;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

final class NavButtonListener implements OnClickListener {
   public void onClick(View view) {
      switch(view.getId()) {
      case 1:
         if(WebViewDialogManager.webView != null && WebViewDialogManager.webView.canGoBack()) {
            WebViewDialogManager.webView.goBack();
         }
         break;
      case 2:
         if(WebViewDialogManager.webView != null && WebViewDialogManager.webView.canGoForward()) {
            WebViewDialogManager.webView.goForward();
         }
         break;
      case 3:
         // The refresh button spins while loading; tapping it again stops the load.
         if(WebViewDialogManager.refreshButton.getAnimation() == null) {
            if(WebViewDialogManager.webView != null) {
               // The spin starts before reload() and PageClient.onPageFinished clears it, so a
               // non-null animation means a load is still running and the next tap stops it.
               RotateAnimation animation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
               animation.setDuration(500L);
               animation.setRepeatCount(Animation.INFINITE);
               animation.setRepeatMode(Animation.RESTART);
               animation.setInterpolator(new LinearInterpolator());
               WebViewDialogManager.refreshButton.startAnimation(animation);
               WebViewDialogManager.webView.reload();
            }
         } else if(WebViewDialogManager.webView != null) {
            WebViewDialogManager.webView.stopLoading();
         }
         break;
      case 4:
         if(WebViewDialogManager.webView != null) {
            ProgressWebView target = WebViewDialogManager.webView;
            String homeUrl;
            // Home loads the URL the dialog was opened with, or a fixed fallback address when none
            // was recorded.
            if(WebViewDialogManager.currentUrl != null) {
               homeUrl = WebViewDialogManager.currentUrl;
            } else {
               homeUrl = "http://home.example/";
            }

           target.loadUrl(homeUrl);
         }
         break;
      case 5:
         WebViewDialogManager.release();
      }

   }
}
