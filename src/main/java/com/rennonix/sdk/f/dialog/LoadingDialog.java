/*
 * Loading dialog view built from the load_query layout, combining a circular progress view with a
 * repeating text jump animation over its label. The constructor immediately schedules
 * ProgressStartTask through a Handler; that task spins the progress view and, for a determinate
 * view, starts a background thread that advances it. Dismissal stops the text animation before the
 * base class handles it.
 */
package com.rennonix.sdk.f.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.ui.loading.circle.CircularProgressView;
import com.rennonix.sdk.ui.loading.jump.TextJumpAnimator;

public class LoadingDialog extends BaseDialog {
    private View rootView;
    CircularProgressView progressView;
    private TextJumpAnimator jumpAnimator;
    private TextView textView;

    Thread animThread;

    public LoadingDialog(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("load_query"), null);

        progressView = rootView.findViewById(ResourceUtils.getId("progress"));

        textView = rootView.findViewById(ResourceUtils.getId("tv_load_text"));
        // The animation range spans the characters of the label text present at construction,
        // repeats, and uses duration 1500.
        jumpAnimator = TextJumpAnimator.builder(textView)
                .setRange(0, textView.getText().length())
                .setRepeat(true)
                .setDuration(1500)
                .build();

        startProgress(0L);
    }

    /**
     * Interrupts any running progress thread first, so an older loop stops on its next check. The
     * Handler binds to the calling thread's looper, so this must run on a looper thread such as
     * the UI thread.
     */
    private void startProgress(long delay) {
        if (animThread != null && animThread.isAlive()) {
            animThread.interrupt();
        }

        Handler handler = new Handler();
        handler.postDelayed(new ProgressStartTask(this, handler), delay);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onDismiss() {
        if (jumpAnimator != null) {
            jumpAnimator.stop();
        }
        super.onDismiss();
    }

    @Override
    public void setMessage(String message) {
        if (textView != null) {
            textView.setText(message);
        }
    }
}
