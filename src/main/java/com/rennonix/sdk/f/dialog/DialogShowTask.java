/*
 * Runnable that creates the holder's WaitDialog on first use and stores it back on the holder, so
 * later show and dismiss tasks reuse it. It then shows the dialog unless it is already visible.
 */
package com.rennonix.sdk.f.dialog;

class DialogShowTask implements Runnable {
    final DialogHolder owner;

    DialogShowTask(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog == null) {
            owner.dialog = owner.new WaitDialog(owner.context);
        }

        try {
            if (!owner.dialog.isShowing()) {
                owner.dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
