package com.rennonix.sdk.utils.webview;

import android.content.Context;
import android.content.DialogInterface;

import com.rennonix.sdk.account.LoginController;

// Logs out of the SDK, closes the web dialog and restarts the game.
final class LogoutListener implements DialogInterface.OnClickListener {
   final Context context;

   LogoutListener(WebViewDialogManager.PageClient client, Context context) {
      this.context = context;
   }

   public void onClick(DialogInterface dialog, int which) {
      LoginController.getInstance().logout(null);
      WebViewDialogManager.release();
      WebViewDialogManager.restartApp(this.context);
   }
}
