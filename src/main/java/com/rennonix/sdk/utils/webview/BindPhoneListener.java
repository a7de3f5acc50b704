package com.rennonix.sdk.utils.webview;

import android.content.DialogInterface;
import android.webkit.WebView;

// "Already bound": the bind link was not loaded, so its history step is undone and the page refreshed.
final class BindPhoneListener implements DialogInterface.OnClickListener {
   final WebViewDialogManager.PageClient client;
   final WebView view;

   BindPhoneListener(WebViewDialogManager.PageClient client, WebView view) {
      this.client = client;
      this.view = view;
   }

   public void onClick(DialogInterface dialog, int which) {
      --this.client.historyDepth;
      this.view.reload();
   }
}
