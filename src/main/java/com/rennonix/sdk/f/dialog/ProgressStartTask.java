/*
 * Runs on the LoadingDialog's handler. For a determinate progress view it resets progress to zero
 * and starts a ProgressLoopTask thread, stored on the dialog so a later start can interrupt it. In
 * every case it then starts the spin.
 */
package com.rennonix.sdk.f.dialog;

import android.os.Handler;

class ProgressStartTask implements Runnable {
    final LoadingDialog dialog;
    final Handler handler;

    ProgressStartTask(LoadingDialog dialog, Handler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!this.dialog.progressView.isIndeterminate()) {
            // Reset the progress and start a thread that steps it forward
            this.dialog.progressView.setProgress(0.0F);
            this.dialog.animThread = new Thread(new ProgressLoopTask(this));
            this.dialog.animThread.start();
        }

        this.dialog.progressView.startSpin();
    }
}
