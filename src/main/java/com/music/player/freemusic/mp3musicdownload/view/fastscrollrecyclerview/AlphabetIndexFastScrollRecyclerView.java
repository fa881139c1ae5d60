package com.music.player.freemusic.mp3musicdownload.view.fastscrollrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * RecyclerView with an index bar along its right edge, one letter per section of an adapter that
 * implements SectionIndexer. Touching or dragging along the bar scrolls to the touched section.
 * With no sections (null or empty array) there is no bar and touches scroll the list as usual.
 */
public class AlphabetIndexFastScrollRecyclerView extends RecyclerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barMargin;
    private final float maxTextSize;
    // Sections of the current adapter, read again whenever its data changes. Adapters rebuild
    // their section positions on every getSections call, so they are not read on each frame.
    private Object[] sections;
    private boolean indexing;

    private final AdapterDataObserver sectionObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            loadSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            loadSections();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loadSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            loadSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            loadSections();
        }
    };

    public AlphabetIndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 20 * density;
        barMargin = 4 * density;
        maxTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(sectionObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(sectionObserver);
        }
        loadSections();
    }

    private void loadSections() {
        Adapter adapter = getAdapter();
        Object[] found = null;
        if (adapter instanceof SectionIndexer) {
            found = ((SectionIndexer) adapter).getSections();
        }
        sections = (found == null || found.length == 0) ? null : found;
        invalidate();
    }

    private float getBarTop() {
        return getPaddingTop() + barMargin;
    }

    private float getSectionHeight() {
        return (getHeight() - getPaddingBottom() - barMargin - getBarTop()) / sections.length;
    }

    private boolean isInBar(float x, float y) {
        float right = getWidth() - getPaddingRight() - barMargin;
        return sections != null && x >= right - barWidth && x <= right
                && y >= getBarTop() && y <= getHeight() - getPaddingBottom() - barMargin;
    }

    /**
     * Section under a touch at y on a bar starting at top whose slots are sectionHeight tall,
     * clamped to 0..count-1 so drags past either end stay on the first or last section.
     */
    static int sectionIndexAt(float y, float top, float sectionHeight, int count) {
        int index = (int) ((y - top) / sectionHeight);
        return Math.max(0, Math.min(count - 1, index));
    }

    private void scrollToSection(float y) {
        int section = sectionIndexAt(y, getBarTop(), getSectionHeight(), sections.length);
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Puts the section's first item at the top instead of just bringing it into view
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (sections == null) {
            return;
        }
        float sectionHeight = getSectionHeight();
        textPaint.setTextSize(Math.min(maxTextSize, sectionHeight));
        float x = getWidth() - getPaddingRight() - barMargin - barWidth / 2f;
        // Offset from a slot's centre to the baseline that centres the letter vertically
        float baselineOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < sections.length; i++) {
            float centerY = getBarTop() + sectionHeight * i + sectionHeight / 2f;
            canvas.drawText(String.valueOf(sections[i]), x, centerY + baselineOffset, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press on the bar is kept here, so the rows under it never see the gesture
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInBar(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInBar(ev.getX(), ev.getY())) {
                    indexing = true;
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    if (sections != null) {
                        scrollToSection(ev.getY());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
