package com.music.player.freemusic.mp3musicdownload.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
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
public abstract class BaseBottomDialog extends DialogFragment {

    public abstract int getLayoutId();

    /**
     * Any value of 1 or more is used as a fixed height. Anything else, including this -1 default,
     * makes onStart() fall back to -2.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        View inflate = inflater.inflate(getLayoutId(), container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    public abstract void initView(View view);

    /**
     * Uses getFragmentTag() as the fragment tag, so a subclass that overrides it gets its own tag.
     */
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getFragmentTag());
    }

    public String getFragmentTag() {
        return "base_bottom_dialog";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full-width dialog anchored to the bottom of the screen
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = getDimAmount();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = getDialogHeight() > 0 ? getDialogHeight() : WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
}
