package com.rennonix.sdk.utils.webview;

// Sizes of the web dialog's bar buttons, in dp.
final class DimenConstants {
   static float iconWidth = 48.0F;
   static float iconHeight = 48.0F;
}
