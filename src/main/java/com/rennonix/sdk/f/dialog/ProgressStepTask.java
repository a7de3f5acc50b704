/*
 * Adds 10 to the progress each time it is posted; with a maximum of 100 that takes ten steps.
 */
package com.rennonix.sdk.f.dialog;

class ProgressStepTask implements Runnable {
    final ProgressLoopTask loop;

    ProgressStepTask(ProgressLoopTask loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        loop.starter.dialog.progressView.setProgress(loop.starter.dialog.progressView.getProgress() + 10.0F);
    }
}
