package com.rennonix.sdk.utils.webview;

import android.webkit.WebView;

// Shows the dialog only once a page has finished loading.
final class DialogPageClient extends WebViewDialogManager.PageClient {
   public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      try {
         if(WebViewDialogManager.dialog != null) {
            WebViewDialogManager.dialog.show();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }
}
