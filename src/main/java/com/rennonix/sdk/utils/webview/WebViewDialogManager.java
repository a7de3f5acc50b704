/*
 * Shows web pages inside one modal dialog. showUrl builds the dialog, picks a toolbar layout from
 * the screen orientation, sets up a ProgressWebView and loads the URL. PageClient then follows
 * navigation: it updates the button images, hands special schemes to other apps or confirmation
 * dialogs, and closes the dialog. All state is static, so only one dialog is tracked; createDialog
 * calls release() before building a new one. NavButtonListener and DialogPageClient read the same
 * fields, and release() nulls the WebView, context and dialog.
 */
package com.rennonix.sdk.utils.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.sdk.ui.ResUtils;
import com.rennonix.sdk.ui.widget.DialogView;

import java.util.Calendar;

public class WebViewDialogManager {
   /**
    * NavButtonListener checks this for null before each use, since release() clears it.
    */
   public static ProgressWebView webView;
   public static View topBar;
   public static View bottomBar;
   private static final String TAG = "e";
   private static boolean loadFlag;
   /**
    * Starts as portrait and is updated only when showWebDialog receives an Activity, so a
    * non-Activity context reuses the last value. It picks both the toolbar layout and the button
    * images in PageClient.
    */
   private static int orientation = Configuration.ORIENTATION_PORTRAIT;
   private static ImageView homeButton;
   private static ImageView backButton;
   private static ImageView forwardButton;
   /**
    * Package-visible so NavButtonListener can start the spin and test whether it is running.
    */
   static ImageView refreshButton;
   /**
    * Last failing URL reported to onReceivedError. shouldOverrideUrlLoading loads it in place of
    * an error.html page; an empty value means no error has been seen.
    */
   private static String lastError = "";
   /**
    * Both bar builders read this for the title text, and showWebDialog overwrites it before
    * building them.
    */
   private static String title = "个人中心";
   private static OnClickListener clickListener = new NavButtonListener();
   private static Context context;
   /**
    * Kept static so DialogPageClient can show it after the first page loads and release() can
    * dismiss it.
    */
   static Dialog dialog;
   /**
    * URL from the most recent showWebDialog call; the home button reloads it.
    */
   static String currentUrl;


    /**
     * Two-entry state list: the pressed state shows to, and the not-enabled state shows from. The
     * first matching entry wins, so pressed is tested before disabled.
     */
    public static Drawable makeStateDrawable(Drawable from, Drawable to) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, to);
        bg.addState(new int[]{-android.R.attr.state_enabled}, from);
        return bg;
    }
    
   /**
    * Same as above, but loads both images by file name through ResUtils.drawable.
    */
   public static Drawable makeStateDrawable(String from, String to) {
   return WebViewDialogManager.makeStateDrawable(ResUtils.drawable(from), ResUtils.drawable(to));
   }

   /**
    * Portrait header: a centred title and a close button with id 5, which NavButtonListener maps
    * to release(). In portrait the navigation buttons live in the bottom toolbar instead.
    */
   private static View createTitleBar(Context ctx, OnClickListener listener) {
      RelativeLayout bar = new RelativeLayout(ctx);
      bar.setBackgroundColor(-13092808);
      bar.setId(100006);
      ImageView closeButton = new ImageView(ctx);
      closeButton.setId(5);
      closeButton.setImageDrawable(makeStateDrawable("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
      closeButton.setPadding(ResUtils.dp(13.0F), ResUtils.dp(13.0F), ResUtils.dp(13.0F), ResUtils.dp(13.0F));
      closeButton.setOnClickListener(listener);
      RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      closeParams.width = ResUtils.dp(DimenConstants.iconWidth);
      closeParams.height = ResUtils.dp(DimenConstants.iconHeight);
      closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      bar.addView(closeButton, closeParams);
      TextView titleView = new TextView(ctx);
      titleView.setTextColor(-1118482);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.dp(17.0F));
      titleView.setText(WebViewDialogManager.title);
      titleView.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      bar.addView(titleView, titleParams);
      return bar;
   }

   /**
    * The clients are detached before stopLoading, so stopping and cleanup send no callbacks to
    * PageClient or DialogPageClient. The context is cleared only when a WebView existed. Both
    * fields end up null, so a second call finds nothing to do.
    */
   public static void release() {
      if(webView != null) {
         webView.setWebChromeClient(null);
         webView.setWebViewClient(null);
         webView.stopLoading();
         webView.cleanup();
         webView.clearView();
         webView = null;
         if(context != null) {
            clearCookies(context);
            context = null;
         }
      }

      // Dismiss only when showing; a dialog still waiting for its first page is simply dropped.
      if(dialog != null) {
         if(dialog.isShowing()) {
            dialog.dismiss();
         }

         dialog = null;
      }

   }

   public static void clearCookies(Context ctx) {
      CookieSyncManager.createInstance(ctx);
      CookieManager.getInstance();
   }

   /**
    * Passes false, so the dialog appears at once rather than after the first page finishes.
    */
   public static void showUrl(Context ctx, String url) {
      showWebDialog(ctx, url, false);
   }

   // When showAfterLoad is set, the dialog is shown only once the first page has finished loading.
   private static void showWebDialog(Context ctx, String url, boolean showAfterLoad) {
      // The title is set even when ctx or url is null, and in that case nothing else happens.
      title = "客服中心";
      if(ctx != null) {
         if(url != null) {
            // createDialog releases any earlier dialog and WebView first, so every static field
            // set below belongs to this new dialog.
            Dialog webDialog = createDialog(ctx);
            webDialog.setCancelable(false);
            createCenteredParams();
            View content = createContentLayout(ctx);
            DisplayMetrics metrics = new DisplayMetrics();
            if(ctx instanceof Activity) {
               Activity activity = (Activity)ctx;
               activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
               orientation = activity.getResources().getConfiguration().orientation;
            }

            // Landscape puts navigation and title in one top bar. The buttons are found by the ids
            // 1 to 4 that createLandscapeToolbar assigns, and these match NavButtonListener's
            // cases.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
               topBar = createLandscapeToolbar(ctx, clickListener);
               backButton = (ImageView)topBar.findViewById(1);
               forwardButton = (ImageView)topBar.findViewById(2);
               refreshButton = (ImageView)topBar.findViewById(3);
               homeButton = (ImageView)topBar.findViewById(4);
            } else {
               topBar = createTitleBar(ctx, clickListener);
            }

            // 100001 is the id createContentLayout gives its fixed-size inner frame.
            FrameLayout container = (FrameLayout)content.findViewById(100001);
            ProgressWebView progressWebView = createWebView(ctx);
            webView = progressWebView;
            LinearLayout column = new LinearLayout(ctx);
            column.setOrientation(LinearLayout.VERTICAL);
            LayoutParams topBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            column.addView(topBar, topBarParams);
            progressWebView.setTopBar(topBar);
            LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 with match_parent gives the WebView all the height left below the top bar.
            webParams.weight = 1.0F;
            column.addView(progressWebView, webParams);
            // Replaces the PageClient set in createWebView. DialogPageClient extends PageClient
            // and also calls show() whenever a page finishes.
            if(showAfterLoad) {
               progressWebView.setWebViewClient(new DialogPageClient());
            } else {
               progressWebView.setWebViewClient(new PageClient());
            }

            container.addView(column, new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            android.widget.FrameLayout.LayoutParams topParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            topParams.gravity = Gravity.TOP;
            // In portrait the navigation toolbar is added as an overlay pinned to the container's
            // bottom edge, over the lower part of the WebView column.
            if(orientation != Configuration.ORIENTATION_LANDSCAPE) {
               bottomBar = createPortraitToolbar(ctx, clickListener);
               backButton = (ImageView)bottomBar.findViewById(1);
               forwardButton = (ImageView)bottomBar.findViewById(2);
               refreshButton = (ImageView)bottomBar.findViewById(3);
               homeButton = (ImageView)bottomBar.findViewById(4);
               android.widget.FrameLayout.LayoutParams bottomParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
               bottomParams.gravity = Gravity.BOTTOM;
               container.addView(bottomBar, bottomParams);
            }

            progressWebView.setVisibility(View.VISIBLE);
            // Stored before loading, so the home button has a target even while the first page is
            // still loading.
            currentUrl = url;
            progressWebView.loadUrl(url);
            webDialog.setContentView(content);
            // With showAfterLoad set, DialogPageClient calls show() from onPageFinished instead.
            if(!showAfterLoad) {
               webDialog.show();
            }

         }
      }
   }

   /**
    * Landscape top bar laid out as navigation row, then two thin divider lines, then title bar.
    * With weights 2 and 1, the navigation part gets two-thirds of the width left after the
    * dividers. Button ids 1 to 5 are the ones NavButtonListener switches on.
    */
   private static View createLandscapeToolbar(Context ctx, OnClickListener listener) {
      LinearLayout root = new LinearLayout(ctx);
      root.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout navColumn = new LinearLayout(ctx);
      navColumn.setBackgroundColor(-13092808);
      navColumn.setOrientation(LinearLayout.VERTICAL);
      LinearLayout navRow = new LinearLayout(ctx);
      navRow.setBackgroundColor(-13092808);
      navRow.setOrientation(LinearLayout.HORIZONTAL);
      LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Every button shares these params; weight 1 splits the row equally among the visible
      // buttons.
      buttonParams.weight = 1.0F;
      buttonParams.height = ResUtils.dp(DimenConstants.iconHeight);
      (new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)).height = ResUtils.dp(DimenConstants.iconHeight);
      ImageView back = new ImageView(ctx);
      back.setId(1);
      back.setImageDrawable(ResUtils.drawable("assi_usercenter_btn_back.png"));
      back.setPadding(0, ResUtils.dp(13.0F), 0, ResUtils.dp(13.0F));
      back.setOnClickListener(listener);
      navRow.addView(back, buttonParams);
      ImageView forward = new ImageView(ctx);
      forward.setId(2);
      forward.setImageDrawable(ResUtils.drawable("assi_usercenter_btn_forward.png"));
      forward.setPadding(0, ResUtils.dp(13.0F), 0, ResUtils.dp(13.0F));
      forward.setOnClickListener(listener);
      navRow.addView(forward, buttonParams);
      ImageView refresh = new ImageView(ctx);
      refresh.setId(3);
      refresh.setImageDrawable(makeStateDrawable("assi_usercenter_btn_refresh_white.png", "assi_usercenter_btn_refresh_red.png"));
      refresh.setPadding(0, ResUtils.dp(13.0F), 0, ResUtils.dp(13.0F));
      refresh.setOnClickListener(listener);
      navRow.addView(refresh, buttonParams);
      ImageView home = new ImageView(ctx);
      home.setId(4);
      home.setImageDrawable(makeStateDrawable("assi_usercenter_btn_home_white.png", "assi_usercenter_btn_home_red.png"));
      home.setPadding(0, ResUtils.dp(13.0F), 0, ResUtils.dp(13.0F));
      home.setOnClickListener(listener);
      // Hidden in landscape, so back, forward and refresh each take a third of the row.
      home.setVisibility(View.GONE);
      navRow.addView(home, buttonParams);
      navColumn.addView(navRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      RelativeLayout titleBar = new RelativeLayout(ctx);
      titleBar.setBackgroundColor(-13092808);
      titleBar.setId(100006);
      ImageView closeButton = new ImageView(ctx);
      closeButton.setId(5);
      closeButton.setImageDrawable(makeStateDrawable("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
      closeButton.setPadding(ResUtils.dp(13.0F), ResUtils.dp(13.0F), ResUtils.dp(13.0F), ResUtils.dp(13.0F));
      closeButton.setOnClickListener(listener);
      RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      closeParams.width = ResUtils.dp(DimenConstants.iconWidth);
      closeParams.height = ResUtils.dp(DimenConstants.iconHeight);
      closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      titleBar.addView(closeButton, closeParams);
      TextView titleView = new TextView(ctx);
      titleView.setTextColor(-1118482);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.dp(17.0F));
      titleView.setText(title);
      titleView.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      // The right margin of icon width plus 24 dp keeps the right-aligned title clear of the close
      // button.
      titleParams.setMargins(0, 0, ResUtils.dp(DimenConstants.iconWidth + 24.0F), 0);
      titleBar.addView(titleView, titleParams);
      TextView darkLine = new TextView(ctx);
      darkLine.setHeight(ResUtils.dp(DimenConstants.iconHeight));
      darkLine.setWidth(ResUtils.dp(0.5F));
      darkLine.setBackgroundColor(-16777216);
      TextView lightLine = new TextView(ctx);
      lightLine.setHeight(ResUtils.dp(DimenConstants.iconHeight));
      lightLine.setWidth(ResUtils.dp(0.2F));
      lightLine.setBackgroundColor(-7500403);
      LayoutParams navParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      navParams.weight = 2.0F;
      root.addView(navColumn, navParams);
      LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      root.addView(darkLine, lineParams);
      root.addView(lightLine, lineParams);
      LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      titleBarParams.weight = 1.0F;
      root.addView(titleBar, titleBarParams);
      return root;
   }

   /**
    * Must run before any static field is set for a new dialog, because release() nulls webView,
    * context and dialog.
    */
   private static Dialog createDialog(Context ctx) {
      release();
      context = ctx;
      dialog = DialogView.create(ctx);
      return dialog;
   }

   /**
    * Portrait bottom bar: a 1 dp divider above a row of four equal-width, 45 dp high buttons with
    * ids 1 to 4. Unlike landscape, the home button is visible here.
    */
   private static View createPortraitToolbar(Context ctx, OnClickListener listener) {
      LinearLayout root = new LinearLayout(ctx);
      root.setBackgroundColor(-1);
      root.setOrientation(LinearLayout.VERTICAL);
      LinearLayout navRow = new LinearLayout(ctx);
      navRow.setBackgroundColor(-1);
      navRow.setOrientation(LinearLayout.HORIZONTAL);
      LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      buttonParams.weight = 1.0F;
      buttonParams.height = ResUtils.dp(45.0F);
      (new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)).height = ResUtils.dp(45.0F);
      ImageView back = new ImageView(ctx);
      back.setId(1);
      back.setImageDrawable(ResUtils.drawable("assi_usercenter_btn_back.png"));
      back.setPadding(0, ResUtils.dp(10.0F), 0, ResUtils.dp(10.0F));
      back.setOnClickListener(listener);
      navRow.addView(back, buttonParams);
      ImageView forward = new ImageView(ctx);
      forward.setId(2);
      forward.setImageDrawable(ResUtils.drawable("assi_usercenter_btn_forward.png"));
      forward.setPadding(0, ResUtils.dp(10.0F), 0, ResUtils.dp(10.0F));
      forward.setOnClickListener(listener);
      navRow.addView(forward, buttonParams);
      ImageView refresh = new ImageView(ctx);
      refresh.setId(3);
      refresh.setImageDrawable(makeStateDrawable("assi_usercenter_btn_refresh.png", "assi_usercenter_btn_refresh_red.png"));
      refresh.setPadding(0, ResUtils.dp(10.0F), 0, ResUtils.dp(10.0F));
      refresh.setOnClickListener(listener);
      navRow.addView(refresh, buttonParams);
      ImageView home = new ImageView(ctx);
      home.setId(4);
      home.setImageDrawable(makeStateDrawable("assi_usercenter_btn_home.png", "assi_usercenter_btn_home_red.png"));
      home.setPadding(0, ResUtils.dp(10.0F), 0, ResUtils.dp(10.0F));
      home.setOnClickListener(listener);
      navRow.addView(home, buttonParams);
      LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      TextView divider = new TextView(ctx);
      divider.setHeight(ResUtils.dp(1.0F));
      divider.setBackgroundColor(-1052689);
      root.addView(divider, rowParams);
      root.addView(navRow, rowParams);
      return root;
   }

   /**
    * The inner frame gets the fixed content size from ResUtils and id 100001, which showWebDialog
    * uses to find it and add the WebView column and bottom bar.
    */
   private static View createContentLayout(Context ctx) {
      WebFrameLayout root = new WebFrameLayout(ctx);
      FrameLayout container = new FrameLayout(ctx);
      container.setId(100001);
      container.setBackgroundColor(-1118482);
      android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.width = ResUtils.contentWidth;
      params.height = ResUtils.contentHeight;
      container.setLayoutParams(params);
      root.addView(container);
      return root;
   }

   /**
    * JavaScript is enabled, password saving is off and scrollbars are hidden. The PageClient set
    * here is replaced in showWebDialog, and every download goes to DownloadHandler.
    */
   private static ProgressWebView createWebView(Context ctx) {
      ProgressWebView view = new ProgressWebView(ctx);
      view.setVerticalScrollBarEnabled(false);
      view.setHorizontalScrollBarEnabled(false);
      view.getSettings().setJavaScriptEnabled(true);
      view.getSettings().setNeedInitialFocus(false);
      view.getSettings().setSavePassword(false);
      view.setBackgroundColor(-1);
      view.setWebViewClient(new PageClient());
      view.setDownloadListener(new DownloadHandler(ctx));
      return view;
   }

   // Schedules the launcher activity one second ahead, then kills the current process.
   static void restartApp(Context ctx) {
      // Order matters: the alarm is set before the process is killed, since nothing runs after
      // killProcess. Any exception is swallowed, and then the process keeps running.
      try {
         Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
         // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
         // same launch intent.
         PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
         // Wall-clock alarm one second from now that wakes the device if it is asleep.
         alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000L, pendingIntent);
         Process.killProcess(Process.myPid());
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * Content-sized frame params centred in the parent, the same size createContentLayout gives its
    * inner frame.
    */
   private static FrameLayout.LayoutParams createCenteredParams() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.width = ResUtils.contentWidth;
      params.height = ResUtils.contentHeight;
      params.gravity = Gravity.CENTER;
      return params;
   }

   private static class DownloadHandler implements DownloadListener {
      Context context;

      DownloadHandler(Context context) {
         this.context = context;
      }

      /**
       * Each download becomes an ACTION_VIEW intent for its URL, so another app handles it; the
       * other arguments are not used.
       */
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         this.context.startActivity(intent);
      }
   }
    
    
   /**
    * showWebDialog creates a fresh client per dialog, so these counters start at zero for each
    * dialog.
    */
   public static class PageClient extends WebViewClient {
       /**
        * Net count of URL loads routed through shouldOverrideUrlLoading, less back and close
        * requests. It decides whether a back request goes back in the WebView or closes the
        * dialog.
        */
       int historyDepth = 0;
       /**
        * Counts onPageStarted calls.
        */
       int pageLoadCount = 0;
       
       @Override
       public void onPageFinished(WebView view, String url) {
           System.out.println("加载完成");
           ImageView imgBack;
           Drawable backDrawable;
           // With history, the button gets a two-state drawable whose unpressed image depends on
           // orientation, where any value other than portrait uses the white variant. Without
           // history it gets the plain image.
           if(view.canGoBack()) {
               if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                   imgBack = backButton;
                   backDrawable = WebViewDialogManager.makeStateDrawable("assi_usercenter_btn_back.png", "assi_usercenter_btn_back_red.png");
               } else {
                   imgBack = backButton;
                   backDrawable = WebViewDialogManager.makeStateDrawable("assi_usercenter_btn_back_white.png", "assi_usercenter_btn_back_red.png");
               }
           } else {
               imgBack = backButton;
               backDrawable = ResUtils.drawable("assi_usercenter_btn_back.png");
           }
           
           imgBack.setImageDrawable(backDrawable);
           ImageView imgNext;
           Drawable forwardDrawable;
           if(view.canGoForward()) {
               if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                   imgNext = forwardButton;
                   forwardDrawable = WebViewDialogManager.makeStateDrawable("assi_usercenter_btn_forward.png", "assi_usercenter_btn_forward_red.png");
               } else {
                   imgNext = forwardButton;
                   forwardDrawable = WebViewDialogManager.makeStateDrawable("assi_usercenter_btn_forward_white.png", "assi_usercenter_btn_forward_red.png");
               }
           } else {
               imgNext = forwardButton;
               forwardDrawable = ResUtils.drawable("assi_usercenter_btn_forward.png");
           }
           
           imgNext.setImageDrawable(forwardDrawable);
           // Ends the refresh spin started by NavButtonListener, which reads a present animation
           // as a load in progress.
           if(refreshButton != null && refreshButton.getAnimation() != null) {
               refreshButton.clearAnimation();
           }
       }
       
       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
           this.pageLoadCount++;
       }
       
       @Override
       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           // Records the failing URL so that a later request for error.html reloads it instead.
           super.onReceivedError(view, errorCode, description, failingUrl);
           lastError = failingUrl;
           view.getContext();
           System.out.println("error url: " + view.getUrl());
       }
       @Override
       public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
           // Every certificate error aborts the load, so no page with a bad certificate is shown.
           handler.cancel();
       }
       
       @SuppressLint({ "NewApi" })
       public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
           // String concatenation turns a null url into the text "null", so the prefix checks
           // below never see null.
           String urlText = url + "";
           // Runs for every resource request, not only top-level pages. Anything that starts
           // neither with http (which also covers https) nor with one of the listed schemes is
           // handed to another app. The request still goes on to default handling afterwards.
           if(!urlText.startsWith("http") && !urlText.startsWith("https") && !urlText.startsWith("ssjjsy://") && !urlText.startsWith("4399://") && !urlText.startsWith("data:") && !urlText.startsWith("about:")) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                   intent.addCategory(Intent.CATEGORY_BROWSABLE);
                   // Clearing the component makes Android resolve the target from intent filters
                   // only.
                   intent.setComponent(null);
                   view.getContext().startActivity(intent);
               } catch (Exception ex) {
                   // Only a missing app for the first checked scheme gets a toast; other failures
                   // are only logged.
                   if(urlText.startsWith("mqqwpa://") && ex instanceof ActivityNotFoundException) {
                       // This runs on the WebView's worker thread; the toast is shown on the UI thread.
                       view.post(new Runnable() {
                           public void run() {
                               Toast.makeText(view.getContext(), "请先安装 手机QQ客户端", Toast.LENGTH_LONG).show();
                           }
                       });
                   }
                   
                   ex.printStackTrace();
               }
               
               if(urlText.startsWith("mqqwpa://")) {
                 
               }
           }
           return super.shouldInterceptRequest(view, urlText);
       }
       
       /**
        * Every branch returns true, so the WebView never follows a link by itself. Ordinary pages
        * load through view.loadUrl, and special URLs go to other apps, alert dialogs or release().
        */
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
           Context context = view.getContext();
           // Counted before the scheme checks, so the back and close branches can undo it.
           ++this.historyDepth;
           // URLs handled outside the WebView undo this increment and compensate for the
           // page itself, hence the double decrement.
           if(url.startsWith("mqqwpa://")) {
               --this.historyDepth;
               --this.historyDepth;
               
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   view.getContext().startActivity(intent);
                   return true;
               } catch (Exception ex) {
                   // Unlike shouldInterceptRequest, this callback runs on the UI thread, so the
                   // toast is shown directly.
                   if(ex instanceof ActivityNotFoundException && url.startsWith("mqqwpa://")) {
                       Toast.makeText(view.getContext(), "请先安装手机QQ客户端", Toast.LENGTH_SHORT).show();
                   }
                   
                   ex.printStackTrace();
                   return true;
               }
           } else if(!url.endsWith("4399://close") && !url.endsWith("4399://back")) {
               // The second custom scheme matches close by prefix but back by suffix.
               if(!url.startsWith("ssjjsy://close") && !url.endsWith("ssjjsy://back")) {
                   if(url.endsWith("logout.php")) {
                       // Reset to 1 so the logout page counts as a single step of history.
                       this.historyDepth = 1;
                       view.loadUrl(url);
                       return true;
                   } else if(url.endsWith("4399://bindphone_close")) {
                       // commit() writes the flag synchronously, before release() closes the
                       // dialog.
                       context.getSharedPreferences("ssjjsy_infos", Context.MODE_PRIVATE).edit().putString("bindphonecancel", "1").commit();
                       WebViewDialogManager.release();
                       return true;
                   } else if(url.endsWith("ssjjsy://bind_phone")) {
                       android.app.AlertDialog.Builder builder = new Builder(context);
                       builder.setMessage( "您已经绑定了手机！");
                       builder.setTitle("提示");
                       builder.setPositiveButton("确定", new BindPhoneListener(this, view));
                       AlertDialog alertDialog = builder.create();
                       alertDialog.show();
                       return true;
                   } else if(url.startsWith("ssjjsy://logout")) {
                       android.app.AlertDialog.Builder builder = new Builder(context);
                       builder.setMessage( "注销帐号后会退出游戏，您确定要注销吗？");
                       builder.setTitle( "提示");
                       builder.setPositiveButton("注销", new LogoutListener(this, context));
                       builder.setNegativeButton( "取消", new CancelLogoutListener(this));
                       AlertDialog alertDialog = builder.create();
                       alertDialog.show();
                       return true;
                   } else if(url.startsWith("sms:")) {
                       // sms: is rewritten to smsto: for ACTION_SENDTO with an empty body, so
                       // sms:123 becomes smsto:123. If no messaging app is found, the error is
                       // only logged.
                       Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url.replace("sms:", "smsto:")));
                       smsIntent.putExtra("sms_body", "");
                       try {
                           view.getContext().startActivity(smsIntent);
                       } catch (ActivityNotFoundException ex) {
                           ex.printStackTrace();
                       }
                       return true;
                   } else {
                       // The password-change notice is shown, and the URL then still falls through
                       // to loadUrl below.
                       if(url.contains("m_type=change_pwd")) {
                           android.app.AlertDialog.Builder builder = new Builder(context);
                           builder.setMessage( "密码修改成功，需要重新登录才能生效。");
                           builder.setTitle( "提示");
                           builder.setPositiveButton( "重新登录", new ChangePasswordListener(this, view));
                           AlertDialog alertDialog = builder.create();
                           alertDialog.setOnDismissListener(new ChangePasswordDismissListener(this, view));
                           alertDialog.show();
                       } else if(!url.startsWith("mailto:") && !url.startsWith("geo:") && !url.startsWith("tel:")) {
                           // Reload the page that failed instead of showing the error page.
                           if(url.endsWith("error.html") && lastError != null && !lastError.equals("")) {
                               url = lastError;
                           }
                       } else {
                           // mailto, geo and tel links open in another app instead of the WebView.
                           Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                           try {
                               view.getContext().startActivity(viewIntent);
                           } catch (ActivityNotFoundException ex) {
                               ex.printStackTrace();
                           }
                           return true;
                       }
                       
                       // Ordinary links, the password-change page and redirected error pages all
                       // load here.
                       view.loadUrl(url);
                       return true;
                   }
               } else {
                   --this.historyDepth;
                   --this.historyDepth;
                   // Goes back only when the WebView has history and the counter did not drop
                   // below zero; otherwise the whole dialog closes.
                   if(view.canGoBack() && this.historyDepth >= 0) {
                       view.goBack();
                       return true;
                   } else {
                       WebViewDialogManager.release();
                       return true;
                   }
               }
           } else {
               --this.historyDepth;
               --this.historyDepth;
               // Same rule as the second scheme's back and close branch above.
               if(view.canGoBack() && this.historyDepth >= 0) {
                   view.goBack();
                   return true;
               } else {
                   WebViewDialogManager.release();
                   return true;
               }
           }
       }
       
      
   }
}
