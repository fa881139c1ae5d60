/*
 * Gives subclasses a protected AnimatorSet and Animator list; the constructor replaces the
 * field-initializer instances with new empty ones.
 */
package com.music.player.freemusic.mp3musicdownload.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;

public class AnimatorHolder {
    protected AnimatorSet animatorSet = new AnimatorSet();
    protected ArrayList<Animator> animators = new ArrayList();

    public AnimatorHolder() {
        this.animatorSet = new AnimatorSet();
        this.animators = new ArrayList();
    }
}
