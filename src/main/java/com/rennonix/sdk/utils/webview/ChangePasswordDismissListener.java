package com.rennonix.sdk.utils.webview;

import android.content.DialogInterface;
import android.webkit.WebView;

// However the change-password notice closes, the web dialog closes with it.
final class ChangePasswordDismissListener implements DialogInterface.OnDismissListener {
   ChangePasswordDismissListener(WebViewDialogManager.PageClient client, WebView view) {
   }

   public void onDismiss(DialogInterface dialog) {
      WebViewDialogManager.release();
   }
}
