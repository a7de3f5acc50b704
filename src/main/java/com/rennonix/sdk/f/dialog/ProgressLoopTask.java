package com.rennonix.sdk.f.dialog;

import android.os.SystemClock;

class ProgressLoopTask implements Runnable {
    final ProgressStartTask starter;

    ProgressLoopTask(ProgressStartTask starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        // Post a progress step every 250 ms until the limit is reached or the thread is interrupted
        while (starter.dialog.progressView.getProgress() < starter.dialog.progressView.getMaxProgress() && !Thread.interrupted()) {
            // Steps are posted rather than applied here, so the view only changes on the handler's
            // thread.
            starter.handler.post(new ProgressStepTask(this));
            SystemClock.sleep(250L);
        }
    }
}
