/*
 * Posts show and dismiss as tasks to the main looper, so calls from worker threads reach the UI
 * thread in the order they were made. A dismiss posted after a show therefore runs after it.
 * DialogShowTask and DialogDismissTask receive this holder and work with its package-visible
 * context and dialog fields.
 */
package com.rennonix.sdk.f.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennonix.sdk.ui.ResourceUtils;

/**
 * The wait dialog a pay channel shows while it works; show and dismiss may be called from any
 * thread.
 */
public class DialogHolder {
    Context context;
    WaitDialog dialog;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DialogHolder(Context context) {
        this.context = context;
    }

    public void show() {
        handler.post(new DialogShowTask(this));
    }

    public void dismiss() {
        handler.post(new DialogDismissTask(this));
    }

    /**
     * Inner class, so each WaitDialog keeps a reference to its holder. The layout is a spinner
     * followed by the text from the pay_waiting string resource.
     */
    class WaitDialog extends Dialog {
        WaitDialog(Context context) {
            super(context);
            LinearLayout layout = new LinearLayout(context);
            layout.addView(new ProgressBar(context));
            TextView textView = new TextView(context);
            textView.setText(ResourceUtils.getString("pay_waiting"));
            layout.addView(textView);
            setContentView(layout);
            // Back cannot close it, so it disappears only through dismiss.
            setCancelable(false);
        }
    }
}
