package com.rennonix.sdk.pay;

import android.app.Activity;
import android.view.ViewGroup;

import com.rennonix.sdk.f.dialog.PayPage;

/**
 * The page stack of the pay activity, as its pages and processors see it.
 */
public interface PayHost {
    Object getValue(String key);

    void onStackChanged();

    void showLoading(int type);

    void pushPage(PayPage page);

    void pushPage(PayPage page, ViewGroup.LayoutParams params);

    void addListener(PageListener listener);

    void handleBack();

    void clear();

    void popPersistent();

    boolean hasMultiplePages();

    Activity getActivity();

    boolean isPaying();

    void closePage();

    void resetPayState();

    void finish();

    interface PageListener {
        void onDestroy();
    }
}
