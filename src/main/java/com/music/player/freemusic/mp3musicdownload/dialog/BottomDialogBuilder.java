package com.music.player.freemusic.mp3musicdownload.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Bottom dialog set up by chained calls: create(fm), then the view callback, layout, dim amount and
 * tag, then show(). The settings live in fields, so a copy that the FragmentManager re-creates on
 * state restore starts without them.
 */
public class BottomDialogBuilder extends BaseBottomDialog {
    private FragmentManager fragmentManager;
    private int layoutRes;
    private float dimAmount = super.getDimAmount();
    private String tag = super.getFragmentTag();
    private BindViewCallback callback;

    public static BottomDialogBuilder create(FragmentManager fragmentManager) {
        BottomDialogBuilder dialog = new BottomDialogBuilder();
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public BottomDialogBuilder setViewListener(BindViewCallback callback) {
        this.callback = callback;
        return this;
    }

    public BottomDialogBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BottomDialogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Shows the dialog with the FragmentManager given to create() and returns it, so the caller can
     * dismiss it later.
     */
    public BaseBottomDialog show() {
        showDialog(fragmentManager);
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutRes;
    }

    // Hands the inflated layout to the callback, which wires up its views
    @Override
    public void initView(View view) {
        if (callback != null) {
            callback.bindView(view);
        }
    }

    @Override
    public float getDimAmount() {
        return dimAmount;
    }

    @Override
    public String getFragmentTag() {
        return tag;
    }

    public interface BindViewCallback {
        void bindView(View v);
    }
}
