package com.rennonix.sdk.utils.webview;

import android.content.DialogInterface;

// Logout declined: the logout link was not loaded, so its history step is undone.
final class CancelLogoutListener implements DialogInterface.OnClickListener {
   final WebViewDialogManager.PageClient client;

   CancelLogoutListener(WebViewDialogManager.PageClient client) {
      this.client = client;
   }

   public void onClick(DialogInterface dialog, int which) {
      --this.client.historyDepth;
   }
}
