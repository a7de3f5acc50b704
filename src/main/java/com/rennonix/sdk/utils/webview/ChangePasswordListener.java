package com.rennonix.sdk.utils.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.rennonix.sdk.account.LoginController;

// The password changed, so the old token is void: log out and show the login panel again.
final class ChangePasswordListener implements DialogInterface.OnClickListener {
   final WebView view;

   ChangePasswordListener(WebViewDialogManager.PageClient client, WebView view) {
      this.view = view;
   }

   public void onClick(DialogInterface dialog, int which) {
      Activity activity = (Activity)this.view.getContext();
      WebViewDialogManager.release();
      LoginController.getInstance().logout(null);
      LoginController.getInstance().switchUser(activity, null);
   }
}
