/*
 * Keeps a stack of PayPage objects inside one RelativeLayout container, and only the top page's
 * view is attached at any time. A push pauses the current top, swaps the container's child for the
 * new page's view, attaches the page to this host and resumes it. A pop destroys the top, then
 * re-adds and resumes the page below. A string-keyed map lets pages share values such as the
 * "product" PayInfo, and registered PageListeners are told when the stack is destroyed.
 * setContainer must be called before any page is pushed.
 */
package com.rennonix.sdk.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennonix.sdk.f.dialog.BaseDialog;
import com.rennonix.sdk.f.dialog.LoadingDialog;
import com.rennonix.sdk.f.dialog.PayPage;
import com.rennonix.sdk.f.dialog.TwoBallLoadingView;
import com.rennonix.sdk.ui.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class PayStack implements PayHost {
    private RelativeLayout container;
    /**
     * Holds PayPage objects with the visible top as the last element.
     */
    private LinkedList pageStack = new LinkedList();
    private Activity activity;
    private Map values;
    private ArrayList listeners;
    private PayStackListener listener;
    /**
     * Stays landscape until setOrientation is called. It only matters for pages whose views have
     * no layout params.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;

    public PayStack(Activity activity) {
        this.activity = activity;
        values = new HashMap();
        listeners = new ArrayList(4);
    }

    private void addPageView(PayPage page) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) page.getView().getLayoutParams();
        // Only pages without their own layout params get defaults. Landscape uses a fixed width
        // centred in the parent. Portrait uses a fixed width, centred horizontally, bottom-aligned
        // with a margin.
        if (params == null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int width = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_act_land_width"));
                params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                int width = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_act_port_width"));
                params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_act_port_marginBottom")));
            }
        }
        addPageView(page, params);
    }

    private void addPageView(PayPage page, ViewGroup.LayoutParams params) {
        // Clearing the container first means it never holds more than one page view.
        container.removeAllViews();
        container.addView(page.getView(), params);
    }

    /**
     * With two or more pages, the top is destroyed and the page below is shown and resumed. With
     * one page, the stack ends empty and the container blank. With none, nothing happens.
     */
    private void popPage() {
        if (pageStack.size() >= 2) {
            container.removeAllViews();
            PayPage last = (PayPage) pageStack.getLast();
            if (last != null) {
                last.pause();
                last.destroy();
            }
            pageStack.removeLast();
            // After removeLast, getLast is the page below. It is re-added with its own params, or
            // with orientation defaults if it has none.
            last = (PayPage) pageStack.getLast();
            addPageView(last);
            last.resume();
            if (listener != null) listener.onPagePopped(last);
        } else if (pageStack.size() == 1) {
            container.removeAllViews();
            PayPage last = (PayPage) pageStack.getLast();
            if (last != null) {
                last.pause();
                last.destroy();
            }
            pageStack.removeLast();
        }
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void onStackChanged() {
    }

    @Override
    public void showLoading(int type) {
        showLoading(type, null);
    }

    /**
     * Type 1 is a fixed-size TwoBallLoadingView and type 2 a wrap-content LoadingDialog, both
     * centred. Any other type pushes nothing. A null or empty message leaves the dialog's own
     * text.
     */
    public void showLoading(int type, String message) {
        RelativeLayout.LayoutParams params = null;
        BaseDialog dialog = null;
        if (type == 1) {
            int width = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_load_two_ball_width"));
            int height = (int) activity.getResources().getDimension(ResourceUtils.getDimenId("pay_load_two_ball_height"));
            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialog = new TwoBallLoadingView(activity);
        } else if (type == 2) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialog = new LoadingDialog(activity);
        }
        if (dialog != null && params != null) {
            if (!TextUtils.isEmpty(message)) dialog.setMessage(message);
            pushPage(dialog, params);
        }
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    /**
     * Null pages are ignored. The new page is attached to this host before resume, so it can reach
     * the host and shared values from its first resume.
     */
    @Override
    public void pushPage(PayPage page) {
        if (page == null) return;
        if (pageStack.size() > 0) {
            PayPage last = (PayPage) pageStack.getLast();
            if (last != null) last.pause();
        }
        addPageView(page);
        pageStack.add(page);
        page.attach(this);
        page.resume();
        if (listener != null) listener.onPagePushed(page);
    }

    @Override
    public void pushPage(PayPage page, ViewGroup.LayoutParams params) {
        if (page == null) return;
        if (pageStack.size() > 0) {
            PayPage last = (PayPage) pageStack.getLast();
            if (last != null) last.pause();
        }
        addPageView(page, params);
        pageStack.add(page);
        page.attach(this);
        page.resume();
        if (listener != null) listener.onPagePushed(page);
    }

    @Override
    public void addListener(PageListener listener) {
        listeners.add(listener);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    // Loading dialogs on top of the stack are not closed by the back key.
    @Override
    public void handleBack() {
        // Any top page that is not a BaseDialog is popped, even when it is the only one, which
        // leaves the stack empty.
        PayPage last = (PayPage) pageStack.getLast();
        if (last == null || !(last instanceof BaseDialog)) popPage();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void clear() {
        container.removeAllViews();
        for (Object obj : pageStack) {
            PayPage page = (PayPage) obj;
            if (page != null) {
                page.pause();
                page.destroy();
            }
        }
        pageStack.clear();
    }

    // Removes the top page only if it is a loading dialog.
    @Override
    public void popPersistent() {
        // An empty stack, or a top that is not a loading dialog, is left alone. Callbacks can
        // therefore call this whether or not a loading view is still showing.
        if (pageStack.size() < 1) return;
        PayPage page = (PayPage) pageStack.getLast();
        if (page == null || !(page instanceof BaseDialog)) return;
        popPage();
    }

    @Override
    public boolean hasMultiplePages() {
        return pageStack.size() >= 2;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Unlike clear, this destroys pages without pausing them and does not empty the container. It
     * also calls onDestroy on each PageListener and drops the activity, so getActivity returns
     * null afterwards.
     */
    public void destroy() {
        for (Object obj : pageStack) {
            PayPage page = (PayPage) obj;
            if (page != null) page.destroy();
        }
        for (Object obj : listeners) {
            PageListener listener = (PageListener) obj;
            if (listener != null) listener.onDestroy();
        }
        pageStack.clear();
        listeners.clear();
        activity = null;
    }

    /**
     * onPagePushed gets the new top. onPagePopped gets the page shown again after the top is
     * removed.
     */
    public interface PayStackListener {
        void onPagePushed(PayPage page);
        void onPagePopped(PayPage page);
    }
}
