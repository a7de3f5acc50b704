package com.rennonix.sdk.pay;

import android.app.Activity;

/**
 * The page stack of one PayActivity: closing the last page or going back to the game finishes
 * that activity.
 */
public class ActivityPayStack extends PayStack {
    private PayActivity payActivity;

    public ActivityPayStack(PayActivity payActivity, Activity activity) {
        super(activity);
        this.payActivity = payActivity;
    }

    // A page under the top one means the pay pages of this visit are still there.
    @Override
    public boolean isPaying() {
        return hasMultiplePages();
    }

    @Override
    public void closePage() {
        handleBack();
    }

    @Override
    public void resetPayState() {
        clear();
    }

    @Override
    public void finish() {
        payActivity.getActivity().finish();
    }
}
