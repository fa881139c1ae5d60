/*
 * Holds a title with an optional subtitle and count for list labels.
 */
package com.music.player.freemusic.mp3musicdownload.util;

public class LabelItem {
    public String title;
    public String subtitle;
    public int count;

    /**
     * With this constructor, subtitle stays null and count stays 0.
     */
    public LabelItem(String title) {
        this.title = title;
    }
    public LabelItem(String title,String subtitle,int count) {
        this.title = title;
        this.subtitle = subtitle;
        this.count=count;
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }
}
