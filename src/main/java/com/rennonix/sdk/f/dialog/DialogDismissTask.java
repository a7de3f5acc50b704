/*
 * Runnable that hides the holder's dialog when one exists and is showing. A missing dialog is a
 * no-op, and any exception from the check or dismiss is swallowed.
 */
package com.rennonix.sdk.f.dialog;

class DialogDismissTask implements Runnable {
    final DialogHolder owner;

    DialogDismissTask(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog == null) {
            return;
        }

        try {
            if (owner.dialog.isShowing()) {
                owner.dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
