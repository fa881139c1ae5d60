package com.music.player.freemusic.mp3musicdownload.dialog;

import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.music.player.freemusic.mp3musicdownload.R;

/**
 * Base for bottom dialogs. Subclasses supply the layout and the view setup. Height, dim amount and
 * cancel on outside touch have defaults that can be overridden.
 */
public abstract class BaseBottomDialog extends f {

    public abstract int getLayoutId();

    /**
     * Any value of 1 or more is used as a fixed height. Anything else, including this -1 default,
     * makes e() fall back to -2.
     */
    public int getDialogHeight() {
        return -1;
    }

    public float getDimAmount() {
        return 0.2f;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b().getWindow().requestFeature(1);
        b().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        View inflate = inflater.inflate(getLayoutId(), container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(1, R.style.BottomDialog);
    }

    public abstract void initView(View view);

    /**
     * Uses getTag() as the fragment tag, so a subclass that overrides it gets its own tag.
     */
    public void showDialog(l fragmentManager) {
        a(fragmentManager, getTag());
    }

    public String getTag() {
        return "base_bottom_dialog";
    }

    @Override
    public void e() {
        super.e();
        // Full-width dialog anchored to the bottom of the screen
        Window window = b().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = getDimAmount();
        attributes.width = -1;
        attributes.height = getDialogHeight() > 0 ? getDialogHeight() : -2;
        attributes.gravity = 80;
        window.setAttributes(attributes);
    }
}
